package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R

/** Where a bubble sits in a run of bubbles from one side; the REPLACING ones take a typing bubble's place. */
object BubbleGrouping {
    enum class Position { SINGLE, FIRST_REPLACING, MIDDLE_REPLACING, LAST_REPLACING }
}

/** A chat bubble's holder, which BubbleItemAnimator animates. */
abstract class AnimatedHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField var groupPosition = BubbleGrouping.Position.SINGLE

    open fun applyStyle(bubbleStyle: ChatBubble.BubbleStyle) = setItemMargins(itemView, bubbleStyle)

    open fun bindItem(chatItem: ChatItem) {}

    open fun updateAvatarVisibility(chatItem: ChatItem) {}
}

/** A holder whose dividers grow in as it appears. */
abstract class FadeHolder(view: View) : AnimatedHolder(view)

/** A text bubble, the app's or the user's. */
class TextChatViewHolder(view: View) : AnimatedHolder(view) {
    override fun bindItem(chatItem: ChatItem) {
        itemView.findViewById<TextView>(R.id.text).text = chatItem.text
    }
}
