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

    enum class Status {
        PENDING_SYMPTOMS,
        PENDING_DIAGNOSIS,
        CLIENT_PENDING_PCP,
        BOUNDARY_CONDITION,
        HAS_RESULTS,
        CLIENT_EXAM_CREATED,
    }
}
