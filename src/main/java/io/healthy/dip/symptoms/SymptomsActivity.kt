/*
 * Hosts the symptoms flow, which starts as a questionnaire and can switch to a chat, and shows the
 * exit and error dialogs that flow needs. A SymptomsViewModelImpl built in onCreate holds the
 * state. The activity attaches itself as that view model's view in onResume and detaches in
 * onPause and onStop. In between, updateView turns the current mode and error into fragments, a
 * viewFlipper page and the dialog kept in errorDialog. Mode, chat flow and send error go into the
 * saved-state bundle as one serializable map and are restored before the first fragment is shown.
 */
package io.healthy.dip.symptoms

import android.os.Bundle
import android.view.animation.AnimationUtils
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.dip.questionnaire.QuestionnaireFragment
import java.io.Serializable
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_symptoms.*
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.ChatBubble
import unnamed.ChatFragment
import unnamed.ChatLayoutUtils
import unnamed.ChatScopes
import unnamed.ClientFactory
import unnamed.DialogConfig
import unnamed.DialogConfigs
import unnamed.DialogShower
import unnamed.ExamInfo
import unnamed.InAppReviewUtil
import unnamed.PincodeAction
import unnamed.PincodeDialog
import unnamed.Session
import unnamed.EventReporter
import unnamed.SymptomsView
import unnamed.SymptomsViewModelImpl

class SymptomsActivity :
    BaseSecuredActivity(),
    SymptomsView,
    ChatFragment.Listener {

    lateinit var viewModel: SymptomsViewModelImpl
    lateinit var analytics: Analytics
    /**
     * This holds the dialog the activity last showed, so later calls can dismiss or replace it.
     * onPause nulls it, and updateView rebuilds it from state.error on resume.
     */
    var errorDialog: PincodeDialog? = null
    lateinit var inAppReviewUtil: InAppReviewUtil

    override val chatBubble: ChatBubble get() = ChatScopes.SYMPTOMS

    /**
     * The "CHAT" tag is what updateView checks through isFragmentMissing before it adds the
     * fragment again.
     */
    fun showChatFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.chatContainer,
            ChatFragment(),
            "CHAT"
        )
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    fun showQuestionnaireFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = QuestionnaireFragment()
        // The providers are lambdas, read only when the fragment calls them. checkNotNull throws
        // IllegalStateException if the answer set or eligibility result is still null at that
        // moment.
        fragment.answerSetProvider = {
            checkNotNull(viewModel.state.answerSet)
        }
        fragment.eligibilityProvider = {
            checkNotNull(viewModel.state.eligibilityResult)
        }
        fragment.onClose = {
            finish()
        }
        transaction.replace(
            R.id.questionnaireContainer,
            fragment,
            "QUESTIONNAIRE"
        )
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    fun getAnalyticsScreen(): unnamed.AnalyticsEvent {
        // This is chosen from the current mode, so the start and end timed events in the lifecycle
        // methods name the same screen as long as the mode hasn't changed.
        return if (viewModel.state.mode == SymptomsViewState.Mode.CHAT) {
            unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_CHAT
        } else {
            unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_QUESTIONNAIRE
        }
    }

    override fun onReviewRequested() {
        inAppReviewUtil.requestReview()
    }

    override fun openMainScreen(isSurveyViewed: Boolean) {
        CameraLauncher.launchMainScreen(this, true, isSurveyViewed, false)
    }

    override fun onChatRequested() {
        showChatExitDialog()
    }

    override fun getSession(): Session {
        return checkNotNull(viewModel.state.chatStore)
    }

    override fun onExitRequested() {
        CameraLauncher.launchMainScreen(this, false, false, false)
    }

    fun showChatExitDialog() {
        val dialogConfig = unnamed.DialogConfigs.ChatExit()
        errorDialog = PincodeDialog(this, dialogConfig, analytics)
        // When the order is PENDING_DIAGNOSIS, confirming goes through updateSurveyVisibility. In
        // any other case it goes through the view model's view, so nothing happens if the view is
        // detached at that time.
        errorDialog?.action = {
            val orderStatus =
                viewModel.orderManager.examInfo?.status
            if (orderStatus == ExamInfo.Status.PENDING_DIAGNOSIS
            ) {
                viewModel.updateSurveyVisibility()
            } else {
                viewModel.view?.onExitRequested()
            }
        }
        errorDialog?.show(
            supportFragmentManager.beginTransaction(),
            ""
        )
    }

    fun showErrorDialog(
        dialogConfig: unnamed.DialogConfig,
        action: (() -> Unit)?
    ) {
        // The previous dialog is dismissed first, so the new one replaces it instead of stacking
        // on top.
        errorDialog?.dismiss()
        errorDialog = PincodeDialog(this, dialogConfig, analytics)
        // The positive action is a retry: it reports the retry event, clears sendError and
        // republishes state. The caller's action runs on dismiss instead.
        errorDialog?.action = {
            EventReporter.report(
                "SYMPTOMS_SENDING_RETRY_EVENT",
                sender = viewModel.flowController
            )
            viewModel.sendError = null
            viewModel.publishState()
        }
        errorDialog?.onDismiss = action
        errorDialog?.show(
            supportFragmentManager.beginTransaction(),
            ""
        )
    }

    override fun onBackPressed() {
        if (viewModel.state.mode == SymptomsViewState.Mode.CHAT) {
            showChatExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = AppContainer.component as AppComponent
        appComponent.let {
            // The view model is built before super.onCreate, so viewModel is already set when the
            // base class's onCreate runs.
            viewModel = SymptomsViewModelImpl(
                it.modelProvider.get(),
                ClientFactory.create(it.buildInfo),
                it.questionnaireRepositoryProvider.get(),
                it.appUtilsProvider.get(),
                it.preferencesProvider.get(),
                it.analyticsProvider.get(),
                it.dispatchers(),
                it.orderManagerProvider.get(),
                null
            )
        }

        analytics = appComponent.analyticsProvider.get()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_symptoms)
        // The bundle holds the map written by onSaveInstanceState. Mode and chat use hard casts,
        // while the error uses a safe cast, so a missing error key restores sendError as null.
        savedInstanceState?.let {
            val serializable = it.getSerializable(KEY_VIEW_MODEL)
            if (serializable != null) {
                val map = serializable as HashMap<String, Any?>
                viewModel.stage = map[KEY_MODE] as SymptomsViewState.Mode
                viewModel.flowController.restore(map[KEY_CHAT] as Serializable)
                viewModel.sendError = map[KEY_ERROR] as? SymptomsViewState.Error?
                viewModel.publishState()
            }
        }
        // Only in CHAT mode does the flipper advance a page here. QUESTIONS stays on the flipper's
        // current child.
        when (viewModel.state.mode) {
            SymptomsViewState.Mode.QUESTIONS -> {
                showQuestionnaireFragment()
            }
            SymptomsViewState.Mode.CHAT -> {
                showChatFragment()
                viewFlipper.showNext()
            }
        }

        inAppReviewUtil = InAppReviewUtil(this)
    }

    override fun onPause() {
        viewModel.view = null
        // Its dismiss action (the KILL case's restart) is for the user's dismiss, not a pause.
        errorDialog?.onDismiss = null
        errorDialog?.dismiss()
        errorDialog = null
        super.onPause()
    }

    /**
     * updateView runs right after the view is reattached, so any error or mode change that was
     * published while detached is shown now.
     */
    override fun onResume() {
        super.onResume()
        viewModel.view = this
        updateView()
        analytics.startTimedEvent(
            getAnalyticsScreen(),
            null
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val map = HashMap<String, Any?>()
        // sendError is stored only when it isn't null, which matches the safe cast used when
        // restoring it.
        map[KEY_MODE] = viewModel.stage
        map[KEY_CHAT] = viewModel.flowController.save()
        viewModel.sendError?.let {
            map[KEY_ERROR] = it
        }
        outState.putSerializable(KEY_VIEW_MODEL, map)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        analytics.endTimedEvent(
            getAnalyticsScreen()
        )
    }

    override fun onStop() {
        viewModel.view = null
        analytics.endTimedEvent(
            getAnalyticsScreen()
        )
        super.onStop()
    }

    override fun updateView() {
        viewModel.state.let { state ->
            when (state.mode) {
                SymptomsViewState.Mode.QUESTIONS -> {
                    // The fragment is added again only when it is missing, for example after the
                    // activity is recreated.
                    if (ChatLayoutUtils.isFragmentMissing(
                            this,
                            "QUESTIONNAIRE"
                        )
                    ) {
                        showQuestionnaireFragment()
                    }
                }
                SymptomsViewState.Mode.CHAT -> {
                    if (ChatLayoutUtils.isFragmentMissing(this, "CHAT")) {
                        showChatFragment()
                    }
                    viewFlipper.run {
                        // The slide animation and the analytics switch from questionnaire to chat
                        // happen only on the flip itself, that is, when the flipper isn't already
                        // showing the chat container.
                        if (currentView.id != chatContainer.id) {
                            inAnimation = null
                            outAnimation = AnimationUtils
                                .loadAnimation(context, R.anim.slide_to_left_full)
                            showNext()
                            analytics.endTimedEvent(
                                unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_QUESTIONNAIRE
                            )
                            analytics.startTimedEvent(
                                unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_CHAT,
                                null
                            )
                        }
                    }
                    analytics.endTimedEvent(
                        unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_QUESTIONNAIRE
                    )
                    analytics.startTimedEvent(unnamed.AnalyticsEvent.ACTIVITY_SYMPTOMS_CHAT, null)

                    // Each error maps to a dialog config. NO_NETWORK and UPLOAD_PROBLEMS get the
                    // retry action and no dismiss action, while FATAL_SERVER_ERROR also restarts
                    // the app when the dialog is dismissed.
                    when (state.error) {
                        SymptomsViewState.Error.NO_NETWORK -> {
                            val dialogConfig =
                                unnamed.DialogConfigs.Error()
                            showErrorDialog(dialogConfig, null)
                        }
                        SymptomsViewState.Error.UPLOAD_PROBLEMS -> {
                            val dialogConfig =
                                unnamed.DialogConfigs.Retry()
                            showErrorDialog(dialogConfig, null)
                        }
                        SymptomsViewState.Error.FATAL_SERVER_ERROR -> {
                            val dialogConfig =
                                unnamed.DialogConfigs.Dismiss()
                            showErrorDialog(dialogConfig) {
                                ChatLayoutUtils.restartApp(
                                    this,
                                    true
                                )
                            }
                        }
                        // UPLOAD_SUPPORT bypasses showErrorDialog, so its dialog carries a
                        // PincodeAction instead of the retry action and is shown through
                        // DialogShower.
                        SymptomsViewState.Error.UPLOAD_SUPPORT -> {
                            val dialogConfig =
                                unnamed.DialogConfigs.Pincode()
                            errorDialog?.dismiss()
                            val dialog = PincodeDialog(this, dialogConfig, analytics)
                            errorDialog = dialog
                            dialog.action = PincodeAction(this)
                            unnamed.DialogShower.show(
                                supportFragmentManager,
                                dialog,
                                ""
                            )
                        }
                        else -> {
                            // With no error, the error dialog is closed, but an open ChatExit
                            // confirmation stays, because a state update without an error
                            // shouldn't close it.
                            if (errorDialog?.config !is unnamed.DialogConfigs.ChatExit) {
                                errorDialog?.dismiss()
                                errorDialog = null
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These keys name the saved-state map and its entries. Save and restore have to use the
         * same keys.
         */
        private const val KEY_VIEW_MODEL = "vm"
        private const val KEY_MODE = "mode"
        private const val KEY_CHAT = "chat"
        private const val KEY_ERROR = "error"
    }
}
