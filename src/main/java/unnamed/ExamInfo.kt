package unnamed

/**
 * The order the user is testing with, and where its exam stands.
 */
class ExamInfo(orderId: String?, var partnerOrderId: String?, var timestamp: Long) {
    /** The order id, as the exam service reads it. */
    @JvmField
    var id: String? = orderId

    var orderId: String?
        get() = id
        set(value) {
            id = value
        }

    var status: Status? = null
    var type: Type? = null

    /** The order's exam id, under which the scan names its exam. */
    val examId: String?
        get() = id

    /** How many exams were tried for this order. */
    var attemptCount = 0

    /** Why an order's exam was given up. */
    var reason: Reason? = null

    enum class Reason { CLIENT_TIMEOUT }

    enum class Status {
        PENDING_SYMPTOMS,
        PENDING_DIAGNOSIS,
        CLIENT_PENDING_PCP,
        BOUNDARY_CONDITION,
        HAS_RESULTS,
        CLIENT_EXAM_CREATED,
        CLIENT_HAS_SYMPTOMS,
    }

    /** The kind of exam; its code is what init sends as the order status. */
    enum class Type {
        ELIGIBILITY;

        fun code() = name.lowercase()
    }
}
