package unnamed

/**
 * What a screen that hosts a chat provides to it.
 */
interface ChatContract {
    interface ChatHost {
        fun chatStyle(): ChatBubble
        fun chatTheme(): Session
        fun refreshChildFragment()
    }
}
