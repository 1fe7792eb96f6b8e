package unnamed

/**
 * The symptoms screen as its view model drives it.
 */
interface SymptomsView {
    /** The chat is about to finish and the order asks for an in-app review. */
    fun onReviewRequested()

    /** Leaves for the main screen; [isSurveyViewed] makes it open the survey. */
    fun openMainScreen(isSurveyViewed: Boolean)

    /** The user asks to leave the chat: confirm first. */
    fun onChatRequested()

    /** Leaves for the main screen without the survey. */
    fun onExitRequested()

    /** Shows the view model's current state. */
    fun updateView()
}
