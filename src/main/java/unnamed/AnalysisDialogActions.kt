package unnamed

import io.healthy.dip.R
import io.healthy.dip.analysis.AnalysisActivity
import io.healthy.dip.analysis.AnalysisState.ConsentStep
import io.healthy.dip.web.WebActivity

/** What a button of an analysis-screen dialog does. */
abstract class AnalysisDialogAction(@JvmField val activity: AnalysisActivity) : () -> Unit

/** The exam can't go on: back to the app's main screen. */
open class FatalErrorAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.exitFlow(true)
}

class FlowMismatchErrorAction(activity: AnalysisActivity) : FatalErrorAction(activity)

class UsedQrErrorAction(activity: AnalysisActivity) : FatalErrorAction(activity)

class GeneralResultsErrorAction(activity: AnalysisActivity) : FatalErrorAction(activity)

/** The stick was too dry to read: the test starts over. */
class DryStickErrorAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = CameraLauncher.restartExam(activity, true)
}

/** Keep waiting for the server: the chat tells the user it is still sending. */
open class SendingInfoErrorAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.viewModel.retrySending()
}

class SendingNetworkErrorAction(activity: AnalysisActivity) : SendingInfoErrorAction(activity)

class SendingSupportErrorSecondaryAction(activity: AnalysisActivity) : SendingInfoErrorAction(activity)

/** Sending takes too long: the user turns to support. */
class SendingSupportErrorAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.viewModel.requestSupport()
}

/** The user consents. */
class ConsentPrimaryAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.viewModel.onConsentAnswered(null)
}

/** The user closes the consent without consenting: a warning follows. */
class ConsentDismissAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.viewModel.onConsentAnswered(ConsentStep.CONSENT_WARNING)
}

/** After the warning the consent is asked again. */
class ConsentWarningAction(activity: AnalysisActivity) : AnalysisDialogAction(activity) {
    override fun invoke() = activity.viewModel.onConsentAnswered(ConsentStep.CONSENT)
}

/** The kit id was not valid: the dialog closes and the chat takes another one. */
class InvalidIdNumberAction(private val dialog: PincodeDialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}

/** The consent's privacy link opens the privacy policy. */
class PrivacyLinkAction(activity: AnalysisActivity, @Suppress("UNUSED_PARAMETER") dialog: PincodeDialog) : AnalysisDialogAction(activity) {
    override fun invoke() = WebActivity.start(
        activity, activity.viewModel.state.privacyUrl.orEmpty(), activity.getString(R.string.consent_alert_link_privacy)
    )
}
