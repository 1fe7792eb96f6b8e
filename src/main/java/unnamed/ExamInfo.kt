package unnamed

/**
 * The order the user is testing with, and where its exam stands.
 */
class ExamInfo(var orderId: String?, var partnerOrderId: String?, var timestamp: Long) {
    var status: Status? = null
    var type: Type? = null

    enum class Status {
        PENDING_SYMPTOMS,
        PENDING_DIAGNOSIS,
        CLIENT_PENDING_PCP,
        BOUNDARY_CONDITION,
        HAS_RESULTS,
        CLIENT_EXAM_CREATED,
    }

    /** The kind of exam; its code is what init sends as the order status. */
    enum class Type {
        ELIGIBILITY;

        fun code() = name.lowercase()
    }
}
