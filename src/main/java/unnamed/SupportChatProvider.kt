package unnamed

/**
 * The in-app support chat; reset forgets the user's conversation.
 */
interface SupportChatProvider {
    fun reset()
}
