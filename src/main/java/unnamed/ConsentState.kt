package unnamed

import io.healthy.dip.authentication.AuthError
import io.healthy.dip.authentication.PincodeRepository
import io.healthy.urine.model.Model
import kotlinx.coroutines.Job

/**
 * The phone-verification screen's state: the number is sent for a code (AuthResultHandler takes the answer), and
 * [render] shows where it stands on the screen.
 */
class ConsentState(
    @JvmField val store: Model,
    @JvmField val analytics: Analytics,
    private val repository: PincodeRepository,
    private val dispatcher: DispatcherProvider
) {
    @JvmField var listener: ConsentListener? = null
    @JvmField var success = false
    @JvmField var submitting = false
    @JvmField var error: AuthError? = null
    var view: ConsentPresenter? = null
    private val job = Job()

    fun submit(phoneNumber: String) {
        analytics.logEvent(AnalyticsEvent.PHONE_VERIFICATION_SEND_NUMBER_CLICK)
        submitting = true
        error = null
        render()
        val handler = AuthResultHandler(this, phoneNumber)
        dispatcher.processIoTask(job, { repository.sendVerificationCode(phoneNumber) }) { handler.invoke(it) }
    }

    fun cancel() = job.cancel()

    fun render() {
        view?.render()
    }
}

/** Opens the pages the phone-verification screen links to (consent form, terms). */
interface ConsentListener {
    fun openLink(url: String, title: String)
}
