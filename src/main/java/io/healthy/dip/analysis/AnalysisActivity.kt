/*
 * Drives the analysis step of an exam flow: a screen that hosts a chat fragment, shows error and
 * consent dialogs from the view model's state, and opens the follow-up screens the view model asks
 * for. The view model is built from the app component in onCreate and, after recreation, refilled
 * from a serializable map written in onSaveInstanceState. Between onStart and onStop the activity
 * is the view model's view and is bound to ExamService, whose binder is handed to the view model
 * when it is an ExamSubmitter. A timer job is cancelled in onPause; onResume restarts it from the
 * stored remaining cooldown when a timer is active, or fails the exam with a client timeout if
 * that time has run out.
 */
package io.healthy.dip.analysis

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.dip.eligibility.EligibilityActivity
import io.healthy.dip.exam.ExamService
import io.healthy.dip.pcp.PcpActivity
import io.healthy.dip.results.ResultsActivity
import io.healthy.dip.support.SupportActivity
import io.healthy.dip.symptoms.SymptomsActivity
import java.io.Serializable
import unnamed.AnalysisTimerCallback
import unnamed.AnalysisView
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.ChatFragment
import unnamed.ClickableLink
import unnamed.ClickableLinks
import unnamed.ConsentDismissAction
import unnamed.ConsentPrimaryAction
import unnamed.ConsentWarningAction
import unnamed.DefaultLockPolicy
import unnamed.DeviceInfoFactory
import unnamed.DialogConfig
import unnamed.DialogConfigs
import unnamed.DryStickErrorAction
import unnamed.ExamInfo as ExamFailure
import unnamed.ExamSubmitter
import unnamed.FatalErrorAction
import unnamed.FlowMismatchErrorAction
import unnamed.GeneralResultsErrorAction
import unnamed.InvalidIdNumberAction
import unnamed.LockPolicy
import unnamed.PincodeDialog
import unnamed.PrivacyLinkAction
import unnamed.SendingInfoErrorAction
import unnamed.SendingNetworkErrorAction
import unnamed.SendingSupportErrorAction
import unnamed.SendingSupportErrorSecondaryAction
import unnamed.Session
import unnamed.TermsLinkAction
import unnamed.UsedQrErrorAction
import unnamed.exitFlow
import unnamed.isFragmentMissing
import unnamed.isTimerActive
import unnamed.EventReporter
import unnamed.remainingCooldown
import unnamed.showDialogFragment

class AnalysisActivity : BaseSecuredActivity(), ChatFragment.Listener, AnalysisView {

    /**
     * Created in onCreate before super.onCreate; restore, rendering, the service connection and
     * most callbacks below read it.
     */
    lateinit var viewModel: AnalysisViewModelImpl
    lateinit var analytics: Analytics

    /**
     * Dialog currently shown by render or showCancelDialog; onPause dismisses and clears it, and
     * render replaces or dismisses it.
     */
    private var activeDialog: PincodeDialog? = null

    /**
     * Hands the binder to the view model only when it implements ExamSubmitter and ignores any
     * other binder; a disconnect detaches the exam by passing null.
     */
    private val serviceConnection =
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    if (service is ExamSubmitter) {
                        viewModel.attachExam(service)
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    viewModel.attachExam(null)
                }
            }
    /**
     * Guards onStop so unbindService runs once per start, after which the flag is reset.
     */
    private var serviceBound = false

    companion object {
        /**
         * Request code for PcpActivity; onActivityResult reacts only to results that carry it.
         */
        private const val REQUEST_PCP_ID = 99
        /**
         * Result code PcpActivity may return on failure; together with REQUEST_PCP_ID it posts the
         * finished and PCP-error events.
         */
        private const val RESULT_PCP_ERROR = 98
    }

//-------------------------------------
/** INHERITED METHODS */
//-------------------------------------

    override fun onExitRequested() {
        exitFlow(true)
    }

    /**
     * Started for a result so onActivityResult can report how the PCP step ended.
     */
    override fun openPcp() {
        startActivityForResult(Intent(this, PcpActivity::class.java), REQUEST_PCP_ID)
        overridePendingTransition(2130772023, 2130772026)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PCP_ID && resultCode == Activity.RESULT_OK) {
            val vm = viewModel
            // UNKNOWN is the default when no status is stored; the error branch runs only if the
            // store itself returns null.
            val status = vm.appStateStore.getString("pcpConfirmationStatus", "UNKNOWN")
                    ?: error("No pcp confirmation status")
            // CONFIRMED and UNCONFIRMED mean a PCP was found, and NOPCP means none. valueOf throws
            // if the stored name is not a constant, and any other state posts nothing.
            val event = when (PcpState.valueOf(status)) {
                PcpState.CONFIRMED, PcpState.UNCONFIRMED -> "ANALYSIS_HAS_PCP_EVENT"
                PcpState.NOPCP -> "ANALYSIS_NO_PCP_EVENT"
                else -> null
            }
            if (event != null) {
                // The finished event is posted before the outcome event, and both go to the view
                // model's chat.
                EventReporter.report("ANALYSIS_PCP_FLOW_FINISHED_EVENT", sender = vm.chat)
                EventReporter.report(event, sender = vm.chat)
            }
        }
        if (requestCode == REQUEST_PCP_ID && resultCode == RESULT_PCP_ERROR) {
            val vm = viewModel
            EventReporter.report("ANALYSIS_PCP_FLOW_FINISHED_EVENT", sender = vm.chat)
            EventReporter.report("ANALYSIS_ERROR_PCP_EVENT", sender = vm.chat)
        }
    }

    override fun openSymptoms() {
        startActivity(Intent(this, SymptomsActivity::class.java))
        overridePendingTransition(2130772023, 2130772026)
    }

    /**
     * Shows the same cancel dialog as the back button.
     */
    fun onCancelRequested() {
        showCancelDialog()
    }

    fun lockPolicy(): LockPolicy = DefaultLockPolicy

    override fun openResults() {
        startActivity(Intent(this, ResultsActivity::class.java))
        overridePendingTransition(2130772022, 2130772024)
    }

    /**
     * No transition override here, unlike the other screens this activity opens.
     */
    override fun onSupportRequested() {
        startActivity(Intent(this, SupportActivity::class.java))
    }

    override fun openEligibility() {
        val i = Intent(this, EligibilityActivity::class.java).apply {
            putExtra("flow", "BOOTS_IR")
        }
        startActivity(i)
        overridePendingTransition(2130772023, 2130772026)
    }

    /**
     * Throws NullPointerException when the state has no session yet.
     */
    override fun getSession(): Session {
        return viewModel.state.session!!
    }
//-------------------------------------

    private fun showCancelDialog() {
        // Log.
        analytics.logEvent(AnalyticsEvent.CANCEL, arrayOf<Any>("Analyze After Dipping"), true)
        // Configure the dialog.
        val dialogConfig = DialogConfigs.Cancel()
        // Only the primary action is set, so only it cancels the flow; storing the dialog in
        // activeDialog lets onPause dismiss it.
        val dialog = PincodeDialog(this, dialogConfig, analytics)
        // Configure callbacks.
        dialog.onPrimaryAction = {
            // Log.
            analytics.logEvent(AnalyticsEvent.ACTIVE_CANCELLATION, arrayOf<Any>("From Flow"), true)
            CameraLauncher.cancelFlow(this)
        }

        // Show the dialog.
        dialog.show(supportFragmentManager.beginTransaction(), "")
        // Store the dialog.
        activeDialog = dialog
    }

    /**
     * Back never finishes directly; the user has to confirm through the cancel dialog.
     */
    override fun onBackPressed() {
        showCancelDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model and analytics are assigned before super.onCreate, which restores
        // fragments that may call back into this activity, so the lateinit fields are set by then.
        val component = AppContainer.component as AppComponent
        viewModel = AnalysisViewModelImpl(
                component.modelProvider.get(),
                component.appStateStoreProvider.get(),
                component.appUtilsProvider.get(),
                CameraLauncher.provideExamSettings(component.appModule),
                component.examRepositoryProvider.get(),
                component.flowRepositoryProvider.get(),
                component.questionnaireRepositoryProvider.get(),
                component.userRepositoryProvider.get(),
                component.doctorsNoteRepositoryProvider.get(),
                DeviceInfoFactory.create(component.appModule),
                component.analyticsProvider.get(),
                component.createStepTracker(),
                null
        )
        analytics = component.analyticsProvider.get()

        super.onCreate(savedInstanceState)

        setContentView(2131558429)

        // The keys read here match those written in onSaveInstanceState; without a "vm" entry the
        // freshly built view model is left as it is.
        if (savedInstanceState != null) {
            val serializable = savedInstanceState.getSerializable("vm")
            if (serializable != null) {
                val vm = viewModel
                val map = serializable as HashMap<String, Any?>
                vm.chat.restore(map["chat"] as Serializable)
                vm.canDisplayLocalAlgoError = map["canDisplayLocalAlgoError"] as Boolean
                vm.canDisplayPostLocalAlgoFatalError = map["canDisplayPostLocalAlgoFatalError"] as Boolean
                vm.postLocalAlgoFatalErrorDisplayed = map["postLocalAlgoFatalErrorDisplayed"] as Boolean
                vm.resultsHandled = map["resultsHandled"] as Boolean
                // error and consent are saved only when non-null, so a missing key keeps the view
                // model's own value.
                if (map.containsKey("error")) {
                    vm.error = map["error"] as AnalysisState.AnalysisErrorType
                }
                if (map.containsKey("consent")) {
                    vm.consent = map["consent"] as AnalysisState.ConsentStep
                }
                // Called after every field is set, so the view model sees the complete restored
                // state.
                vm.onStateRestored()
            }
        }
    }

    override fun onPause() {
        // Dialogs are not kept across a pause; render shows the one the state calls for when it
        // next runs, as in onStart.
        activeDialog?.dismiss()
        activeDialog = null
        // The timer job stops here, and onResume restarts it from the stored remaining time.
        viewModel.algoJob.cancel()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restart a running timer, or report a timeout if it already ran out
        val vm = viewModel
        // Example: a remaining cooldown of 0 or less marks the store as timed out and fails the
        // exam with CLIENT_TIMEOUT; a positive value, say 5000, restarts the job for exactly that
        // amount.
        if (isTimerActive(vm.appStateStore)) {
            val remaining = remainingCooldown(vm.appStateStore)
            if (remaining <= 0L) {
                vm.appStateStore.setTimedOut(true)
                vm.examFailureListener.onFailure(ExamFailure.Reason.CLIENT_TIMEOUT)
            } else {
                vm.algoJob.start(remaining, AnalysisTimerCallback(vm))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val vm = viewModel
        // Every value must be Serializable, because the whole map is stored with putSerializable.
        val map = HashMap<String, Serializable>()
        map["chat"] = vm.chat.save()
        map["canDisplayLocalAlgoError"] = vm.canDisplayLocalAlgoError
        map["canDisplayPostLocalAlgoFatalError"] = vm.canDisplayPostLocalAlgoFatalError
        map["postLocalAlgoFatalErrorDisplayed"] = vm.postLocalAlgoFatalErrorDisplayed
        map["resultsHandled"] = vm.resultsHandled
        // A missing key stands for a null error or consent, which onCreate checks with
        // containsKey.
        vm.error?.let { map["error"] = it }
        vm.consent?.let { map["consent"] = it }
        outState.putSerializable("vm", map)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The view model can call render and the navigation methods only while attached here;
        // onStop detaches it.
        viewModel.view = this

        // Rendering at start shows the chat fragment and any dialog called for by restored or
        // current state.
        render()

        // Bind exam service.
        Intent(this, ExamService::class.java).also {
            // The service is bound and also started; a bound service is unbound in onStop even if
            // its start fails.
            serviceBound = bindService(it, serviceConnection, Context.BIND_AUTO_CREATE)
            try {
                startService(it)
                serviceBound = true
            } catch (e: Exception) {
                // Start failures are ignored
            }
        }
    }

    override fun onStop() {
        // Detached first, so the view model stops calling into an activity that is stopping.
        viewModel.view = null

        // Unbind exam service.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }

        super.onStop()
    }

    override fun render() {

        // An error dialog takes precedence; consent dialogs are considered only when the error
        // matches none of the listed cases.
        val state = viewModel.state
        // Add the chat fragment unless it is already there
        if (state.session != null && isFragmentMissing("CHAT")) {
            supportFragmentManager.beginTransaction().run {
                add(R.id.fl_chat, ChatFragment(), "CHAT")
                if (!isEmpty) commit()
            }
        }

        // Show active dialog.
        val dialog = when (state.error) {
            // Each boundary error goes through showFlowDialog, whose primary action just finishes
            // this activity.
            AnalysisState.AnalysisErrorType.BOUNDARY_COLOR ->
                showFlowDialog(DialogConfigs.BoundaryColor())

            AnalysisState.AnalysisErrorType.BOUNDARY_NORMALIZER ->
                showFlowDialog(DialogConfigs.BoundaryNormalizer())

            AnalysisState.AnalysisErrorType.BOUNDARY_STICK ->
                showFlowDialog(DialogConfigs.BoundaryStick())

            AnalysisState.AnalysisErrorType.BOUNDARY_SHADOW ->
                showFlowDialog(DialogConfigs.BoundaryShadow())

            AnalysisState.AnalysisErrorType.BOUNDARY_FOCUS ->
                showFlowDialog(DialogConfigs.BoundaryFocus())

            AnalysisState.AnalysisErrorType.BOUNDARY_REFLECTION ->
                showFlowDialog(DialogConfigs.BoundaryReflection())

            AnalysisState.AnalysisErrorType.BOUNDARY_STICK_FACE_DOWN ->
                showFlowDialog(DialogConfigs.BoundaryStickFaceDown())

            AnalysisState.AnalysisErrorType.BOUNDARY_GENERAL ->
                showFlowDialog(DialogConfigs.BoundaryGeneral())

            // These five fatal errors share one dialog config and one action.
            AnalysisState.AnalysisErrorType.EXAM_CORRUPTED,
            AnalysisState.AnalysisErrorType.NEXT_FLOW_FATAL_ERROR,
            AnalysisState.AnalysisErrorType.GET_QUESTIONS_FATAL_ERROR,
            AnalysisState.AnalysisErrorType.STORE_LOCATOR_CUSTOM_URL_FATAL_ERROR,
            AnalysisState.AnalysisErrorType.GET_DOCTORS_NOTE_FATAL_ERROR -> {
                val d = DialogConfigs.FatalError()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = FatalErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.SENDING_NETWORK -> {
                val d = DialogConfigs.SendingNetworkError()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = SendingNetworkErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.SENDING_INFO -> {
                val d = DialogConfigs.SendingInfoError()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = SendingInfoErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.SENDING_SUPPORT -> {
                val d = DialogConfigs.SendingSupportError()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = SendingSupportErrorAction(this)
                instance.onSecondaryAction = SendingSupportErrorSecondaryAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.RESULTS_DRY_STICK -> {
                val d = DialogConfigs.ResultsDryStick()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = DryStickErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.RESULTS_FLOW_MISMATCH -> {
                val d = DialogConfigs.ResultsFlowMismatch()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = FlowMismatchErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.USED_QR -> {
                val d = DialogConfigs.UsedQr()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = UsedQrErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.RESULTS_GENERAL_ERROR -> {
                val d = DialogConfigs.ResultsGeneralError()
                val instance = PincodeDialog(this, d, analytics)
                instance.onPrimaryAction = GeneralResultsErrorAction(this)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            AnalysisState.AnalysisErrorType.INVALID_ID_NUMBER -> {
                val d = DialogConfigs.InvalidIdNumber()
                val instance = PincodeDialog(this, d, analytics)
                // Unlike the other actions, this one receives the dialog rather than the activity.
                instance.onPrimaryAction = InvalidIdNumberAction(instance)
                showDialogFragment(supportFragmentManager, instance, "")
                instance
            }

            else -> when (state.consent) {
                // The privacy and terms texts are formatted into the message, then made clickable
                // by matching the same strings inside the message view.
                AnalysisState.ConsentStep.CONSENT -> {
                    // Construct the message.
                    val privacyText = getString(R.string.consent_alert_link_privacy)
                    val termsText = getString(R.string.consent_alert_link_terms)
                    val message =
                            getString(R.string.alert_consent_boots_ir_text, privacyText, termsText)

                    // Configure dialog.
                    val dialogConfig = DialogConfigs.Consent()
                    // Inside apply, this is the dialog, so each link action gets both the activity
                    // and the dialog.
                    val instance = PincodeDialog(this, dialogConfig, analytics).apply {
                        setMessage(message)

                        ClickableLinks.attach(getMessageView(), *arrayOf(
                                ClickableLink(privacyText, PrivacyLinkAction(this@AnalysisActivity, this)),
                                ClickableLink(termsText, TermsLinkAction(this@AnalysisActivity, this))
                        ))
                    }

                    // Configure callbacks.
                    instance.onPrimaryAction = ConsentPrimaryAction(this)
                    // Dismissing the consent dialog runs its own action, separate from the primary
                    // one.
                    instance.onDismissAction = ConsentDismissAction(this)

                    showDialogFragment(supportFragmentManager, instance, "")
                    instance
                }
                AnalysisState.ConsentStep.CONSENT_WARNING -> {
                    val d = DialogConfigs.ConsentWarning()
                    val instance = PincodeDialog(this, d, analytics)
                    instance.onPrimaryAction = ConsentWarningAction(this)
                    showDialogFragment(supportFragmentManager, instance, "")
                    instance
                }
                else -> {
                    // With neither a listed error nor a consent step, the previous dialog is
                    // closed and activeDialog becomes null.
                    activeDialog?.dismiss()
                    null
                }
            }
        }
        // Whichever dialog was shown, or null, becomes the one that onPause dismisses.
        activeDialog = dialog
    }

    /**
     * Builds and shows a dialog for a boundary error, setting only a primary action that finishes
     * the activity, and returns it so render can store it.
     */
    fun showFlowDialog(config: DialogConfig): PincodeDialog {
        val flowDialog: PincodeDialog
        val instance = PincodeDialog(this, config, analytics)
        instance.onPrimaryAction = { finish() }

        flowDialog = instance
        // Shown through a new transaction rather than showDialogFragment, unlike the other error
        // dialogs.
        flowDialog.show(supportFragmentManager.beginTransaction(), "")

        return flowDialog
    }
}
