package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import io.healthy.dip.R

/**
 * The look of a chat screen's bubbles, as the screen hosting the chat supplies it.
 */
interface ChatBubble {
    val bubbleStyle: BubbleStyle

    /** How a chat item is laid out (its side margins) and drawn. */
    class BubbleStyle(@DimenRes val marginRes: Int, @JvmField val appearance: Appearance) {
        /** [background] is the bubble's corner radius, [textSize] a dimension. */
        class Appearance(
            @JvmField @DrawableRes val avatarResId: Int,
            @JvmField @DimenRes val background: Int,
            @JvmField @ColorRes val textColor: Int,
            @JvmField @DimenRes val textSize: Int,
            @JvmField val fontFamily: String,
            @JvmField val fontWeight: Int
        )
    }
}

/** The app's usual bubbles. */
object DefaultChatBubble : ChatBubble {
    override val bubbleStyle = ChatBubble.BubbleStyle(
        R.dimen.chat_bubble_margin,
        ChatBubble.BubbleStyle.Appearance(R.drawable.ic_chat_avatar, R.dimen.chat_bubble_radius, R.color.chat_text, R.dimen.chat_text_size, "sans-serif", 400)
    )
}

/** The bubbles of each chat that has its own look. */
object ChatScopes {
    val SYMPTOMS: ChatBubble = DefaultChatBubble
}
