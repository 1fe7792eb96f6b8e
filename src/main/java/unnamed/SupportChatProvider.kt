package unnamed

import android.content.Context

/**
 * The in-app support chat: prepared once, shown on request, and cleared when the user signs out.
 */
interface SupportChatProvider {
    fun reset()

    val hasUnreadConversation: Boolean

    fun prepare()

    fun present(context: Context?)
}
