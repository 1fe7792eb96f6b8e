package unnamed

/**
 * The eligibility screen as its presenter drives it.
 */
interface EligibilityView {
    /** Opens the camera flow from the chat. */
    fun takePicture()

    /** Eligible: on to the instructions. */
    fun openInstructions()

    fun showCancelDialog()

    /** The info screen, shown when a deal-breaker is reached. */
    fun showInfo()

    /** The symptoms intro is done: on to the symptoms screen. */
    fun openSymptoms()

    fun close()

    /** Shows the presenter's current state (chat or questionnaire). */
    fun updateView()
}
