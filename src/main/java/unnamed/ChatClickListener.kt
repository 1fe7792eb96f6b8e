package unnamed

import android.view.View
import io.healthy.dip.support.ChatSupportActivity

/**
 * Click handler of the chat-support screen: [kind] 0 is the toolbar's back, 1 the link that opens the chat.
 */
class ChatClickListener(private val activity: ChatSupportActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> activity.onBackPressed()
            else -> activity.supportChatProvider.present(activity)
        }
    }
}
