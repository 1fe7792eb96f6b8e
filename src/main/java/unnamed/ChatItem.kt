package unnamed

import java.io.Serializable

/** One chat bubble: [text] said by the app, or answered by the user when [fromUser]. */
open class ChatItem(@JvmField val text: String, @JvmField val fromUser: Boolean) : Serializable

/** A video bubble: its caption and still image by resource name. */
class VideoChatItem(@JvmField val showAvatar: Boolean, @JvmField val textName: String, @JvmField val imageName: String) :
    ChatItem(textName, false)
