package unnamed

import androidx.annotation.DimenRes

/**
 * The look of a chat screen's bubbles, as the screen hosting the chat supplies it.
 */
interface ChatBubble {
    /** How a chat item is laid out: its side margins. */
    class BubbleStyle(@DimenRes val marginRes: Int)
}
