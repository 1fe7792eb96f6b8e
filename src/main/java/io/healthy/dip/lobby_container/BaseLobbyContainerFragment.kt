/*
 * Provides the shared lobby container. onCreate assigns reportingManager, analytics, preferences,
 * the view model and app utilities from the app component, and decides whether this is a return
 * visit. onViewCreated sets up the toolbar, the navigation drawer and the drawer's menu buttons.
 * onStart gets the sub-lobby fragment from the hosting OpeningActivity, installs it as the
 * presenter in the child fragment manager, and then plays, limits or skips the splash animation.
 * The restarted flag connects these steps: it starts from a "restartAction" intent extra and
 * becomes true on every onStop, so any later onStart takes the return path. The view model reports
 * to this fragment only between onStart and onStop.
 */
package io.healthy.dip.lobby_container

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import io.healthy.dip.R
import io.healthy.dip.about.AboutActivity
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.web.WebActivity
import unnamed.AnalyticsEvent
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.AppUtils
import unnamed.BaseFragment
import unnamed.BioimpedanceSurveyAction
import unnamed.ChatLayoutUtils
import unnamed.ConnectDeviceAction
import unnamed.DimensionUtils
import unnamed.DispatchingClickListener
import unnamed.FeedbackAction
import unnamed.GenerateReportAction
import unnamed.LobbyContainerViewModel
import unnamed.LobbyNavigation
import unnamed.LobbyPresenter
import unnamed.NavigationIconClickListener
import unnamed.OrderGlucoseAction
import unnamed.PurchaseExamsAction
import unnamed.ShareAppAction
import unnamed.SplashAnimationListener

/**
 * Base class for shared implementation of [LobbyContainerFragment].
 */
abstract class BaseLobbyContainerFragment : BaseFragment(),
    LobbyNavigation.Listener {

    /**
     * This is set in onCreate, and reading it earlier throws because it is lateinit.
     */
    private lateinit var lobbyContainerVM: LobbyContainerViewModel
    fun getLobbyContainerVM() = lobbyContainerVM

    private lateinit var appUtils: AppUtils

    /**
     * Once true, this flag stays true for the life of this instance.
     */
    private var restarted = false

    /**
     * Stored as a Fragment and cast on each read. getLobbyPresenter throws while this is null, so
     * the getter can only be used once onStart has assigned it.
     */
    private var presenter: Fragment? = null
    fun getLobbyPresenter() = presenter as LobbyPresenter

    override fun onCreate(payload: Bundle?) {
        with(AppContainer.component as AppComponent) {
            reportingManager = createReportingManager()
            this@BaseLobbyContainerFragment.analytics = analyticsProvider.get()
            this@BaseLobbyContainerFragment.preferences = settingsProvider.get()
            stringResources()
            lobbyContainerVM = LobbyContainerViewModel(
                lobbyRepositoryProvider.get(),
                apiClientProvider.get(),
                preferencesProvider.get(),
                analyticsProvider.get()
            )
            this@BaseLobbyContainerFragment.appUtils = appUtilsProvider.get()
        }
        super.onCreate(payload)

        // A new instance starts false and takes the value of the "restartAction" extra. For
        // example, without the extra the first onStart is a first launch, and every start after an
        // onStop is a return.
        restarted = if (!restarted)
            requireActivity().intent.hasExtra("restartAction")
        else true
    }

    override fun onCreateView(
        inflator: LayoutInflater,
        container: ViewGroup?,
        payload: Bundle?
    ): View {
        return inflator.inflate(R.layout.fragment_lobby_container, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The host must be an OpeningActivity, otherwise the cast throws.
        val fragment = (requireActivity() as OpeningActivity).openingViewModel.lobbyFragment()
        // Fails immediately when the sub-lobby fragment is not a presenter, because every later
        // step calls it through getLobbyPresenter.
        if (fragment !is LobbyPresenter) {
            throw Error("Sub-Lobby fragment must implement LobbyPresenter interface")
        }

        // The class's simple name serves as the tag, so an existing fragment of that class is kept
        // and the new one is added only when none is found.
        if (childFragmentManager.findFragmentByTag(fragment.javaClass.simpleName) == null) {
            presenter = fragment
            childFragmentManager.beginTransaction().apply {
                replace(
                    R.id.layoutSubLobby,
                    fragment,
                    fragment.javaClass.simpleName
                )
                commit()
            }
        }
        // A lobby fragment restored with this one is already in the manager: it is the presenter.
        presenter = presenter ?: childFragmentManager.findFragmentByTag(fragment.javaClass.simpleName)

        with(requireView()) {
            // The presenter chooses the splash animation on every start.
            findViewById<LottieAnimationView>(R.id.splash_animation).setAnimation(
                getLobbyPresenter().splashAnimation()
            )

            // On return the app bar is shown expanded straight away and the second splash segment
            // plays.
            if (restarted) {
                getLobbyPresenter().onReturn()

                with(findViewById<AppBarLayout>(R.id.app_bar)) {
                    setExpanded(true)
                    visibility = View.VISIBLE
                }

                playSplashAnimation()
            } else {
                // On first launch the app bar stays invisible but keeps its space in the layout.
                getLobbyPresenter().onFirstLaunch()

                with(findViewById<AppBarLayout>(R.id.app_bar)) {
                    setExpanded(true)
                    visibility = View.INVISIBLE
                }

                // When the splash is not skipped, playback is limited to the ranges named by the
                // markers "0" and "1", and SplashAnimationListener receives the animator's events.
                if (!appUtils.skipSplash.value) {
                    with(findViewById<LottieAnimationView>(R.id.splash_animation)) {
                        setMinAndMaxFrame("0")
                        setMaxFrame("1")
                        // Registers the listener on the animation's underlying animator.
                        addAnimatorListener(SplashAnimationListener(this@BaseLobbyContainerFragment))
                    }
                } else {
                    // When skipped, the app bar is made visible but shifted up by its own height
                    // plus the 16dp spacing. For example, a height of 168 px and a spacing of 48
                    // px give translationY = -216.
                    with(findViewById<AppBarLayout>(R.id.app_bar)) {
                        visibility = View.VISIBLE
                        translationY = -height.toFloat() -
                            DimensionUtils.getDimension(activity, R.dimen.space_16dp)
                    }
                    getLobbyPresenter().onSplashSkipped()
                }
            }
        }

        // The listener is attached only after the presenter and the views are ready.
        lobbyContainerVM.listener = this
    }

    override fun onStop() {
        lobbyContainerVM.listener = null
        // Makes the next onStart on this instance take the return path.
        restarted = true

        super.onStop()
    }

    /**
     * Cancels any running playback and switches to the marker range "1" to "2". After the cancel,
     * isAnimating is normally false, so the animation starts again.
     */
    fun playSplashAnimation() {
        with(requireView().findViewById<LottieAnimationView>(R.id.splash_animation)) {
            cancelAnimation()
            setMinAndMaxFrame("1")
            setMaxFrame("2")
            if (!isAnimating) playAnimation()
        }
    }

    /**
     * Passing visible = false hides the view (GONE) and attaches no click listener. An id not
     * found in the view is ignored.
     */
    fun setupButton(
        view: View,
        id: Int,
        visible: Boolean,
        action: () -> Unit
    ) {
        view.findViewById<View>(id)?.apply {
            visibility = (if (visible) View.VISIBLE else View.GONE)
            if (visible) setOnClickListener(DispatchingClickListener(action, this@BaseLobbyContainerFragment))
        }
    }

    override fun onViewCreated(view: View, payload: Bundle?) {
        super.onViewCreated(view, payload)
        // Hides the countdown text in the hosting activity's layout, outside this fragment's view.
        requireActivity().findViewById<TextView>(R.id.textCountdown)
            .visibility = View.GONE

        with(requireView()) {
            // The title is set before the toolbar becomes the support action bar.
            findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.app_title)
            (requireActivity() as AppCompatActivity).setSupportActionBar(
                findViewById<Toolbar>(
                    R.id.toolbar
                )
            )
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED
            )

            // Subclasses the toggle only to log an analytics event each time the drawer opens.
            val toggle = object : androidx.appcompat.app.ActionBarDrawerToggle(
                activity,
                findViewById<DrawerLayout>(R.id.drawer_layout),
                findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            ) {
                override fun onDrawerOpened(view: View) {
                    super.onDrawerOpened(view)
                    this@BaseLobbyContainerFragment.analytics.logEvent(
                        AnalyticsEvent.NAVIGATION_DRAWER_OPEN
                    )
                }
            }

            // Registers the toggle as a drawer listener and syncs its indicator with the drawer.
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawerLayout.addDrawerListener(toggle)
            toggle.syncState()
            // Clicks on the toolbar's navigation icon go to NavigationIconClickListener.
            toggle.toolbarNavigationClickListener = NavigationIconClickListener(this@BaseLobbyContainerFragment)
            // Turns off the icon's slide animation while keeping the drawer indicator. The null
            // argument restores the theme's default up indicator.
            toggle.isDrawerSlideAnimationEnabled = false
            toggle.isDrawerIndicatorEnabled = true
            toggle.setHomeAsUpIndicator(null)

            setupButton(
                view,
                R.id.btnMenuShareApp,
                true,
                ShareAppAction(this@BaseLobbyContainerFragment, view)
            )
            setupButton(
                view,
                R.id.btnMenuPurchaseExams,
                true,
                PurchaseExamsAction(this@BaseLobbyContainerFragment, view)
            )
            setupButton(
                view,
                R.id.btnMenuGenerateReport,
                true,
                GenerateReportAction(this@BaseLobbyContainerFragment, view)
            )
            setupButton(
                view,
                R.id.btnMenuOrderGlucose,
                true,
                OrderGlucoseAction(this@BaseLobbyContainerFragment, view)
            )
            // Connect device is the only button passed visible = false, so it is hidden and has no
            // click listener.
            setupButton(
                view,
                R.id.btnMenuConnectDevice,
                false,
                ConnectDeviceAction(this@BaseLobbyContainerFragment, view)
            )
            setupButton(
                view,
                R.id.btnMenuFeedback,
                true,
                FeedbackAction(this@BaseLobbyContainerFragment)
            )
            setupButton(
                view,
                R.id.btnBioimpedanceSurvey,
                true,
                BioimpedanceSurveyAction(this@BaseLobbyContainerFragment)
            )
        }
    }

    override fun openAboutScreen() {
        // Does nothing when the fragment is detached. Otherwise it opens the about screen with a
        // fade transition.
        activity?.run {
            startActivity(Intent(this, AboutActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    override fun openWebPage(url: String, title: String) {
        // A null activity skips opening the page.
        activity?.let { WebActivity.start(it, url, title) }
    }

    override fun onLobbyOpened() {
        // Hides the soft keyboard whenever the lobby is opened.
        activity?.let { ChatLayoutUtils.hideKeyboard(it) }
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}
