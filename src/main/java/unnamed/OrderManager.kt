package unnamed

import io.healthy.urine.core.NetworkService.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The current order and its chat sections, kept in orders.json.
 */
class OrderManager(private val store: ExamFolderStore) {
    /** The current order, as the exam service reads it. */
    @JvmField
    var current: ExamInfo? = null

    var examInfo: ExamInfo?
        get() = current
        set(value) {
            current = value
        }
    var orders: MutableMap<OrderSection.Type, OrderValue?> = HashMap()
    var status = OrderStatus.NONE

    /** Where the order's analytics properties and events go. */
    val storage: Analytics get() = AppContainer.component.analytics.get()

    init {
        (store.read(filename = FILE) as? JSONObject)?.let { saved ->
            saved.optJSONObject("examInfo")?.let {
                examInfo = ExamInfo(it.optString("orderId").ifEmpty { null }, it.optString("partnerOrderId").ifEmpty { null }, it.optLong("timestamp"))
                    .apply { status = it.optString("status").ifEmpty { null }?.let(ExamInfo.Status::valueOf) }
            }
        }
    }

    /**
     * Writes the order as it stands now, so a restart finds it.
     */
    fun refresh() {
        val info = examInfo?.let {
            JSONObject().put("orderId", it.orderId).put("partnerOrderId", it.partnerOrderId)
                .put("timestamp", it.timestamp).put("status", it.status?.name)
        }
        val sections = JSONObject()
        orders.forEach { (type, value) -> sections.put(type.name, value?.value) }
        store.write(JSONObject().put("examInfo", info).put("orders", sections), filename = FILE)
    }

    /** Records where the current order's exam stands, and tells the server. */
    fun report(status: ExamInfo.Status) {
        current?.status = status
        refresh()
        send(status.name)
    }

    /** The current order's exam was given up for [reason]; the server is told the reason. */
    fun cancel(reason: ExamInfo.Reason) {
        current?.reason = reason
        refresh()
        send(reason.name)
    }

    /** The last status sent; each send waits for it, so the server gets them in order. */
    private var sending: Job? = null

    /** Sends the current order's new [status] to the server off the main thread; a failure is logged. */
    @Synchronized
    private fun send(status: String) {
        val orderId = current?.orderId ?: return
        val component = AppContainer.component
        val previous = sending
        sending = CoroutineScope(component.dispatcherProvider.get().io).launch {
            previous?.join()
            val result = component.server.get().updateOrderStatus(UpdateOrderStatusRequest(orderId, status))
            if (result !is ApiResult.Success) logError("Order status $status not sent: $result")
        }
    }

    fun report(reason: ExamInfo.Reason) = cancel(reason)

    private companion object {
        const val FILE = "orders.json"
    }
}

/** Where the current order stands; NONE until a new order is taken. */
enum class OrderStatus { NONE }
