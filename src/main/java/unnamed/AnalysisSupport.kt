package unnamed

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.healthy.dip.analysis.AnalysisViewModelImpl

/** Checks the kit id the user types: the digits printed on the kit. */
object KitIdValidator {
    fun isValidIdNumber(id: String): Boolean = id.length == 8 && id.all { it.isDigit() }
}

/** Where the next flow comes from; the analysis screen only holds it. */
class NextFlowRepository

/** Where the store locator comes from; the analysis screen only holds it. */
class StoreLocatorRepository

/** Reports to the server that the user skipped adding a doctor to the order. */
fun pcpSkippedTask(viewModel: AnalysisViewModelImpl, orderId: String) =
    suspend { viewModel.questionnaireRepository.setPcpSkipped(orderId) }

fun AppUtils.isNetworkAvailable(): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

/** The exam the user is analysing, as the scan left it. */
var Dependencies.currentExamId: String?
    get() = getString("CurrentExamId")
    set(value) = putString("CurrentExamId", value)

fun Dependencies.clearCurrentExam() = clearKey("CurrentExamId")

fun Dependencies.setAlgoStart(time: Long) = putString("algoStart", time.toString())

fun Dependencies.setAlgoRunning(running: Boolean) = put("algoRunning", running)

/** The analysis view model's background work runs on the app's dispatchers. */
object DeviceInfoFactory {
    fun create(@Suppress("UNUSED_PARAMETER") module: AppModule) = AppContainer.component.dispatcherProvider.get()
}

/** Leaves the exam flow for the app's main screen; [finish] closes this screen. */
fun Activity.exitFlow(finish: Boolean) = CameraLauncher.launchMainScreen(this, finish)

fun FragmentActivity.isFragmentMissing(tag: String) = ChatLayoutUtils.isFragmentMissing(this, tag)

fun showDialogFragment(manager: FragmentManager, dialog: DialogFragment, tag: String) = DialogHelper.show(manager, dialog, tag)

fun isTimerActive(store: Dependencies) = store.isTimerActive

fun remainingCooldown(store: Dependencies) = store.remainingCooldown()

/** The cooldown ran out while the analysis screen waited for the local algorithm. */
class AnalysisTimerCallback(private val viewModel: AnalysisViewModelImpl) : Runnable {
    override fun run() {
        viewModel.appStateStore.setTimedOut(true)
        viewModel.examFailureListener.onFailure(ExamInfo.Reason.CLIENT_TIMEOUT)
    }
}

/** A part of a text that runs [action] when tapped. */
class ClickableLink(val text: String, val action: () -> Any?)

object ClickableLinks {
    /** Makes each link's text in [view]'s text tappable. */
    fun attach(view: TextView, vararg links: ClickableLink) {
        val text = SpannableString(view.text)
        for (link in links) {
            val start = text.indexOf(link.text)
            if (start < 0) continue
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                link.action()
            }
            }, start, start + link.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = text
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
