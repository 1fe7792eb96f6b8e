/*
 * Runs an eligibility flow that swaps between a chat screen and a questionnaire screen inside a
 * ViewFlipper, driven by an EligibilityChatPresenter taken from AppContainer. onCreate sets the
 * presenter's source from the "flow" intent extra, initializes it, restores any saved presenter
 * state and adds the first fragment. From onStart to onStop the presenter holds this activity as
 * its view and calls back into it through updateView, showCancelDialog, openInstructions and the
 * other view methods. Timed analytics events follow whichever screen is showing: a flip ends one
 * event and starts the other, and stop and start do the same for the current screen.
 */
package io.healthy.dip.eligibility

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ViewFlipper
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.dip.questionnaire.QuestionnaireFragment
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.Analytics
import unnamed.CameraLauncher
import unnamed.ChatBubble
import unnamed.ChatFragment
import unnamed.ChatLayoutUtils
import unnamed.DefaultChatBubble
import unnamed.DialogParams
import unnamed.EligibilityChatPresenter
import unnamed.EligibilityView
import unnamed.InfoFragment
import unnamed.PincodeDialog
import unnamed.Session

class EligibilityActivity : BaseSecuredActivity(), EligibilityView, ChatFragment.Listener {

    /**
     * Kept so that onPause can dismiss an open cancel prompt. Each openCancelDialog call replaces
     * the reference.
     */
    private var cancelDialog: PincodeDialog? = null

    lateinit var viewModel: EligibilityChatPresenter

    override fun takePicture() {
        CameraLauncher.launch(this)
    }

    override val chatBubble: ChatBubble
        get() = DefaultChatBubble

    override fun openInstructions() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}

            // The container is hidden only after the slide-out finishes. InstructionsActivity is
            // then started by class name, with dont_move used for both transitions.
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<FrameLayout>(R.id.questionnaireContainer).visibility = View.GONE
                this@EligibilityActivity.startActivity(
                    Intent().setClassName(
                        this@EligibilityActivity,
                        "io.healthy.dip.instruction.InstructionsActivity"
                    )
                )
                this@EligibilityActivity.overridePendingTransition(
                    R.anim.dont_move,
                    R.anim.dont_move
                )
            }
        })
        findViewById<FrameLayout>(R.id.questionnaireContainer).startAnimation(animation)
    }

    lateinit var analytics: Analytics

    private fun showChatFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // The "CHAT" tag is the one updateView passes to ChatLayoutUtils.isFragmentMissing, so the
        // chat fragment must keep this tag.
        transaction.replace(R.id.chatContainer, ChatFragment(), "CHAT")
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    private fun showQuestionnaireFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.questionnaireContainer,
            QuestionnaireFragment().apply {
                // These providers are lambdas, so the fragment reads answers and questionnaire
                // from the presenter when it asks for them. The !! throws if either value is still
                // null at that point.
                answerSetProvider = { viewModel.eligibility.answers!! }
                eligibilityProvider = { viewModel.eligibility.questionnaire!! }
                // An ONLINE source goes back to chat and refreshes it. Any other source, including
                // null, closes through the presenter's view, which does nothing while the view is
                // detached between onStop and onStart.
                onClose = {
                    if (viewModel.eligibilityState == EligibilityState.EligibilitySource.ONLINE) {
                        viewModel.chatState = EligibilityState.EligibilityFlow.CHAT
                        viewModel.updateChat()
                    } else {
                        viewModel.view?.close()
                    }
                }
            },
            "QUESTIONNAIRE"
        )
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    /**
     * The chat event depends on the source. BOOTS_IR maps to the symptoms intro chat, and every
     * other source, null included, maps to the eligibility chat.
     */
    private val chatScreen: AnalyticsEvent
        get() =
            if (viewModel.eligibility.source == EligibilityState.EligibilitySource.BOOTS_IR)
                AnalyticsEvent.ACTIVITY_SYMPTOMS_INTRO_CHAT
            else
                AnalyticsEvent.ACTIVITY_ELIGIBILITY_CHAT

    /**
     * The choice here depends on the flow, not the source. Any flow other than QUESTIONNAIRE
     * counts as the chat screen.
     */
    private val currentScreen: AnalyticsEvent
        get() =
            if (viewModel.eligibility.flow == EligibilityState.EligibilityFlow.QUESTIONNAIRE)
                AnalyticsEvent.ACTIVITY_ELIGIBILITY_QUESTIONNAIRE
            else
                chatScreen

    fun openCancelDialog() {
        cancelDialog = PincodeDialog(
            this,
            DialogParams.CancelTest(),
            analytics
        ).also {
            // Confirming hands the cancellation to the presenter. What happens next depends on the
            // presenter.
            it.onConfirm = {
                viewModel.cancel()
            }
            it.show(supportFragmentManager.beginTransaction(), "")
        }
    }

    override fun showCancelDialog() {
        openCancelDialog()
    }

    override fun showInfo() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(2130771999, 2130772001)
        // Added on top of the questionnaire container and put on the back stack, so Back removes
        // it again.
        transaction.add(R.id.questionnaireContainer, InfoFragment())
        transaction.addToBackStack(null)
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    override fun openSymptoms() {
        startActivity(Intent().setClassName(this, "io.healthy.dip.symptoms.SymptomsActivity"))
        overridePendingTransition(R.anim.slide_in_left, R.anim.dont_move)
    }

    override fun close() {
        finish()
    }

    /**
     * Throws if the presenter has no session data yet.
     */
    override fun getSession(): Session = viewModel.eligibility.sessionData!!

    /**
     * While the questionnaire is showing, Back uses default handling, which pops InfoFragment if
     * present. While chat is showing, Back asks for confirmation to cancel instead.
     */
    override fun onBackPressed() {
        if (viewModel.eligibility.flow == EligibilityState.EligibilityFlow.QUESTIONNAIRE) {
            super.onBackPressed()
        } else {
            openCancelDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        // The view is attached before updateView, which may lead the presenter to call back into
        // this activity.
        viewModel.view = this
        updateView()
        // This start is paired with the end in onStop. Both use the currentScreen getter, so the
        // two calls match as long as updateView has kept the flow and the timed events in step.
        analytics.startTimedEvent(currentScreen, null)
    }

    override fun onStop() {
        // Detaching here stops the presenter from calling into a stopped activity.
        viewModel.view = null
        analytics.endTimedEvent(currentScreen)
        super.onStop()
    }

    override fun updateView() {
        val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        when (viewModel.eligibility.flow) {
            EligibilityState.EligibilityFlow.CHAT -> {
                if (ChatLayoutUtils.isFragmentMissing(this, "CHAT")) {
                    showChatFragment()
                }

                // The flip runs only when another container is showing, so a repeated updateView
                // neither animates twice nor logs the screen change twice.
                if (viewFlipper.currentView.id != R.id.chatContainer) {
                    // In this case chat enters without animation while the old view slides out
                    // left. The analytics swap below ends the questionnaire timing and starts the
                    // chat timing.
                    viewFlipper.inAnimation = null
                    viewFlipper.outAnimation =
                        AnimationUtils.loadAnimation(viewFlipper.context, R.anim.slide_out_left)
                    viewFlipper.showPrevious()

                    analytics.endTimedEvent(AnalyticsEvent.ACTIVITY_ELIGIBILITY_QUESTIONNAIRE)
                    analytics.startTimedEvent(chatScreen, null)
                }
            }
            EligibilityState.EligibilityFlow.QUESTIONNAIRE -> {
                if (ChatLayoutUtils.isFragmentMissing(this, "QUESTIONNAIRE")) {
                    showQuestionnaireFragment()
                }

                // This guard mirrors the chat branch, so the questionnaire flip and its analytics
                // swap also run only once.
                if (viewFlipper.currentView.id != R.id.questionnaireContainer) {
                    viewFlipper.outAnimation = null
                    viewFlipper.inAnimation =
                        AnimationUtils.loadAnimation(
                            viewFlipper.context,
                            R.anim.slide_in_left
                        )
                    viewFlipper.showNext()

                    analytics.endTimedEvent(chatScreen)
                    analytics.startTimedEvent(AnalyticsEvent.ACTIVITY_ELIGIBILITY_QUESTIONNAIRE, null)
                }
            }
        }
    }

    override fun onPause() {
        // Dismissing on pause means a pending cancel prompt is not carried past the pause.
        cancelDialog?.dismiss()
        cancelDialog = null
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both dependencies are fetched before super.onCreate, so they are already set when
        // base-class setup runs.
        viewModel = AppContainer.component.eligibilityViewModel()
        analytics = AppContainer.component.analytics()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eligibility)

        // The extra must exactly match an EligibilitySource constant name, because valueOf throws
        // on any other string. A missing extra leaves the source null.
        viewModel.eligibilityState =
            intent.getStringExtra("flow")?.let { EligibilityState.EligibilitySource.valueOf(it) }
        viewModel.onInitialize()

        // Restoring after onInitialize lets the saved state override the initial values.
        savedInstanceState?.let {
            it.getSerializable("vm")?.let { state ->
                viewModel.onRestore(state)
            }
        }

        // A null source adds no fragment here. onStart's updateView still adds whichever tagged
        // fragment the current flow lacks.
        when (viewModel.eligibilityState) {
            EligibilityState.EligibilitySource.ONLINE -> showChatFragment()
            EligibilityState.EligibilitySource.BOOTS_IR -> showQuestionnaireFragment()
            else -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under "vm", the key that onCreate reads back.
        outState.putSerializable("vm", viewModel.onSave())
        super.onSaveInstanceState(outState)
    }

    companion object
}
