package unnamed

import android.content.Context
import android.net.ConnectivityManager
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
