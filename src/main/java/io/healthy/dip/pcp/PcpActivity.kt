/*
 * Runs the PCP questionnaire screen. onCreate builds a PcpViewModelImpl, restores its state and
 * error from a serialized map, records whether it was started for a result, and adds the
 * questionnaire fragment. While resumed, the activity is the view model's renderer. renderState
 * turns uiState into the loader, a finish with a result, or a dialog. Errors first get a milder
 * dialog and then a stronger one, chosen through alertShown; resetAndReturn clears the error and
 * restarts through ChatLayoutUtils.
 */
package io.healthy.dip.pcp

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.dip.questionnaire.QuestionnaireFragment
import unnamed.AlertConfig
import unnamed.AnalyticsEvent
import unnamed.AnalyticsLogger
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.ChatLayoutUtils
import unnamed.ClientFactory
import unnamed.DialogConfig
import unnamed.DialogHelper
import unnamed.PcpRenderer
import unnamed.PcpViewModelImpl
import unnamed.PincodeDialog
import unnamed.ViewUtils

@Suppress("UNCHECKED_CAST")
class PcpActivity : BaseSecuredActivity(), PcpRenderer {

    lateinit var viewModel : PcpViewModelImpl
    private lateinit var analytics : AnalyticsLogger

    private lateinit var loaderLottie : LottieAnimationView
    private lateinit var animationLayout: FrameLayout

    /**
     * Set by the first fetch, PCP or communication error dialog. It is shared by all three, so
     * after a fetch Notice, a first PCP error goes straight to Retry.
     */
    private var alertShown = false
    /**
     * The dialog currently on screen, so a new state can dismiss it before showing another.
     */
    private var alertDialog : PincodeDialog? = null

    companion object {
        /**
         * JvmStatic exposes this as a static method to Java callers.
         */
        @JvmStatic
        fun resetAndReturn(activity: PcpActivity) {
            val pcpViewModel = activity.viewModel
            // The error is cleared and updateState is called before the restart.
            pcpViewModel.pcpError = null
            pcpViewModel.updateState()
            ChatLayoutUtils.restart(activity)
        }
    }

    fun showQuestionnaire() {
        supportFragmentManager.transact {
            val fragment = QuestionnaireFragment().also {
                // These providers are lambdas, so the fragment reads the view model's current
                // values each time it calls them; the !! throws if answerSet or eligibility is
                // still null then.
                it.answerSetProvider = { viewModel.uiState.answerSet!! }
                it.eligibilityProvider = { viewModel.uiState.eligibility!! }
                // With no saved PCP answers, the version falls back to 0.
                it.versionProvider = { viewModel.questionnaireRepository.getPcpAnswers()?.questionnaireVersion ?: 0 }
                it.onClose = { finish() }
            }
            add(R.id.questionnaireContainer, fragment, "PCP")
            if (!isEmpty) {
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = AppContainer.component as AppComponent

        // The view model is built before super.onCreate, so it is already set while that call
        // runs.
        viewModel = PcpViewModelImpl(
            ClientFactory.create(component.applicationModule),
            component.apiClientProvider.get(),
            component.settingsProvider.get(),
            component.pcpRepositoryProvider.get(),
            component.analyticsProvider.get()
        )
        analytics = component.analyticsProvider.get()

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pcp)

        loaderLottie = findViewById(R.id.loaderLottie)
        animationLayout = findViewById(R.id.animationLayout)

        if (savedInstanceState != null) {
            (savedInstanceState.getSerializable("vm") as HashMap<String, Any?>?)?.let { vm ->
                if (vm.containsKey("pcpState")) {
                    viewModel.pcpState = vm["pcpState"] as PcpState
                }
                if (vm.containsKey("pcpError")) {
                    viewModel.pcpError = vm["pcpError"] as PcpError
                }
                // updateState runs once, after both values are restored, so uiState reflects them
                // by the first renderState in onResume.
                viewModel.updateState()
            }
        }

        // callingActivity is non-null only when the activity was started for a result. That
        // decides whether a finished PCP returns RESULT_OK or shows a completion dialog.
        viewModel.isSurveyEntry = callingActivity != null

        showQuestionnaire()
    }

    override fun onResume() {
        super.onResume()
        // renderer is non-null only between onResume and onPause, and renderState here catches up
        // with any change made while the activity was paused.
        viewModel.renderer = this
        renderState()
        // The timed event starts on each resume and ends on each pause, so only visible periods
        // are counted.
        viewModel.analytics.startTimedEvent(AnalyticsEvent.PCP_QUESTIONNAIRE_TIME, null)
    }

    override fun onPause() {
        viewModel.renderer = null
        viewModel.analytics.endTimedEvent(AnalyticsEvent.PCP_QUESTIONNAIRE_TIME)
        // The dialog is dropped on pause; if the error remains, the renderState call in onResume
        // shows a new one.
        alertDialog?.dismiss()
        alertDialog = null
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only non-null values are stored, which matches the containsKey checks in onCreate.
        val state = HashMap<String, Any>()
        viewModel.pcpState?.let { state["pcpState"] = it }
        viewModel.pcpError?.let { state["pcpError"] = it }
        outState.putSerializable("vm", state)
        super.onSaveInstanceState(outState)
    }

    override fun renderState() {
        // Re-adds the questionnaire when no fragment tagged "PCP" is found.
        if (ChatLayoutUtils.isFragmentMissing(this, "PCP")) { showQuestionnaire() }

        val uiState = viewModel.uiState
        if (uiState.isLoading) {
            ViewUtils.showLoader(loaderLottie, animationLayout)
        } else {
            ViewUtils.hideLoader(loaderLottie, animationLayout)
        }

        // A finished state returns early, so no error dialog is shown alongside it.
        if (uiState.state == PcpState.PCP_FINISHED) {
            if (viewModel.isSurveyEntry) {
                setResult(RESULT_OK)
                finish()
            } else {
                alertDialog?.dismiss()
                val dialog = PincodeDialog(this, DialogConfig.Completed(), analytics)
                // Confirm closes the completion dialog, then clears the error and restarts.
                dialog.onConfirm = { dialog.dismiss(); resetAndReturn(this@PcpActivity) }
                DialogHelper.show(supportFragmentManager, dialog, "")
                alertDialog = dialog
            }
            return
        }

        // The branch result becomes alertDialog. Every showAlert call dismisses the previous
        // dialog first. The Error dialog resets on confirm and retries on cancel.
        alertDialog = when (uiState.error) {
            PcpError.FETCH_ERROR -> if (alertShown) {
                showAlert(DialogConfig.Error()) {
                    it.onConfirm = {
                        resetAndReturn(this@PcpActivity)
                    }
                    it.onCancel = {
                        viewModel.startPcp()
                    }
                }
            } else {
                alertShown = true
                showAlert(DialogConfig.Notice()) {
                    it.onConfirm = { alertDialog?.dismiss() }
                }
            }

            PcpError.PCP_ERROR, PcpError.COMMUNICATION_ERROR -> if (alertShown) {
                // Retry reverses the Error dialog's buttons: confirm calls startPcp again, and
                // cancel resets.
                showAlert(DialogConfig.Retry()) {
                    it.onConfirm = {
                        viewModel.startPcp()
                    }
                    it.onCancel = {
                        resetAndReturn(this@PcpActivity)
                    }
                }
            } else {
                alertShown = true
                // The first PCP or communication error offers only a way to open Wi-Fi settings.
                showAlert(DialogConfig.Warning()) {
                    it.onConfirm = {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
            }

            // A timeout ignores alertShown; its confirm always resets.
            PcpError.TIMEOUT -> showAlert(DialogConfig.Timeout()) {
                it.onConfirm = {
                    resetAndReturn(this@PcpActivity)
                }
            }

            else -> {
                // With no error, any open dialog is closed and alertDialog becomes null.
                alertDialog?.dismiss()
                null
            }
        }
    }

    fun showAlert(config: AlertConfig, configure: (PincodeDialog)->Unit): PincodeDialog {
        // configure runs before show, so the callbacks are set before the dialog appears. A dialog
        // still showing is closed first, so alertDialog only ever tracks the one shown.
        alertDialog?.dismiss()
        // Each dialog is shown with a new transaction from supportFragmentManager.
        return PincodeDialog(this, config, analytics).also(configure)
            .apply { show(supportFragmentManager.beginTransaction(), "") }
    }
}
