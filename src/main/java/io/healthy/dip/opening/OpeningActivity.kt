/*
 * Hosts the opening flow: onCreate builds its dependencies from the app container, makes itself
 * the opening view model's navigator, and then calls start, which can show fragments through
 * showFragment. Requests for chat style, chat theme and child refresh go to the first attached
 * fragment that is itself a ChatHost. A "restartAction" extra can open the survey on top before
 * start runs. The info menu item goes to every attached lobby container fragment's view model.
 */
package io.healthy.dip.opening

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import io.healthy.dip.R
import io.healthy.dip.base.BaseActivity
import io.healthy.dip.lobby_container.BaseLobbyContainerFragment
import io.healthy.dip.survey.SurveyActivity
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.ChatBubble
import unnamed.ChatContract.ChatHost
import unnamed.ChatLayoutUtils
import unnamed.NavigationContract.FragmentNavigator
import unnamed.OpeningViewModel
import unnamed.Session

class OpeningActivity : BaseActivity(), FragmentNavigator, ChatHost {

    private lateinit var openingVM: OpeningViewModel

    val openingViewModel : OpeningViewModel get() = openingVM

    override fun chatStyle(): ChatBubble {
        // Only the first matching fragment is asked; with no ChatHost fragment attached, the call
        // throws.
        val host = supportFragmentManager.fragments.firstOrNull{ it is ChatHost }
        return (host as? ChatHost)?.chatStyle()
            ?: throw IllegalStateException("Shouldn't call provide chat style in non chat activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast assumes the container holds an AppComponent; any other type makes it throw
        // ClassCastException.
        val component = AppContainer.component as AppComponent
        dependencies = component.dependencies()
        analyticsLogger = component.analyticsProvider.get()
        val sessionStore = component.sessionStoreProvider.get()
        openingVM = OpeningViewModel(component.openingRepositoryProvider.get())
        val settings = component.settingsProvider.get()

        super.onCreate(savedInstanceState)
        // A launcher start on top of an existing task closes this new copy at once, so the task
        // already running is shown instead of a second opening flow.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && Intent.ACTION_MAIN == intent.action
        ) {
            finish()
            return
        }

        setContentView(R.layout.activity_open)

        // The navigator is set before start() at the end of onCreate, so it is already in place
        // when the view model runs.
        openingViewModel.navigator = this@OpeningActivity

        // A missing extra gives null. A name that matches no RestartActions value makes valueOf
        // throw, which is caught and also becomes null, so onCreate goes on; "SURVEY" picks the
        // survey branch.
        val restartAction = try {
            intent.getStringExtra("restartAction")?.let { RestartActions.valueOf(it) }
        } catch (ex: Exception) {
            null
        }
        when (restartAction) {
            RestartActions.SURVEY -> {
                // The survey opens on top, and onCreate still goes on to start the opening view
                // model underneath.
                startActivity(SurveyActivity.getStartIntent(this))
                overridePendingTransition(R.anim.intro_from_right, R.anim.intro_to_left)
            }
            else -> {}
        }

        openingViewModel.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle after super has filled it means no saved state, including fragment
        // state, comes back on recreation; onCreate starts the flow afresh.
        outState.clear()
    }

    /**
     * Back never finishes this activity; the whole task moves to the background.
     */
    override fun onBackPressed() { moveTaskToBack(true) }

    /**
     * The lobby's info item, which its fragment leaves to this handler, goes to the lobby's view model.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == R.id.action_info) {
            supportFragmentManager.fragments.filterIsInstance<BaseLobbyContainerFragment>()
                .forEach { it.getLobbyContainerVM().onInfoSelected() }
            true
        } else super.onOptionsItemSelected(item)

    override fun showFragment(fragment: Fragment) {
        // The first fragment, shown when none is attached, is passed false; every later one is
        // passed true.
        if (0 == supportFragmentManager.fragments.size) {
            ChatLayoutUtils.replaceFragment(this, R.id.contentFrame, fragment, false)
        } else {
            ChatLayoutUtils.replaceFragment(this, R.id.contentFrame, fragment, true)
        }
    }

    override fun refreshChildFragment() {
        // With no ChatHost fragment attached, the refresh is dropped without error, unlike
        // chatStyle and chatTheme, which throw.
        val host = supportFragmentManager.fragments.firstOrNull{ it is ChatHost }
        (host as? ChatHost)?.refreshChildFragment()
    }

    override fun chatTheme(): Session {
        val host = supportFragmentManager.fragments.firstOrNull{ it is ChatHost }
        return (host as? ChatHost)?.chatTheme()
            ?: throw IllegalStateException("Shouldn't call provide chat style in non chat activity")
    }
}
