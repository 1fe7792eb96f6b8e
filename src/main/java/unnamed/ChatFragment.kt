/*
 * Draws a chat Session that the host activity supplies and wires the screen's controls to the
 * session's input, answer and toggleSound calls. Views are looked up once in onViewCreated. After
 * that, each session.onChange call redraws the screen: the list takes new items, the answer rows
 * are rebuilt, the text field shows only when input is expected, and the sound icon follows
 * soundOn. The callback is removed in onDestroyView so the session stops updating dropped views.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.shared.chat.views.FreeTextView

/**
 * Shows the host's chat [Session]: its bubbles in a list, its answers as choice rows (or a text field
 * when it waits for typed text), a sound button and a close button.
 */
class ChatFragment : Fragment(R.layout.fragment_chat) {
    /** The activity hosting the chat. */
    interface Listener {
        val chatBubble: ChatBubble get() = DefaultChatBubble

        fun getSession(): Session

        /** The user closes the chat: unless the host says otherwise, as if going back. */
        fun onExitRequested() = (this as Activity).onBackPressed()
    }

    /**
     * Kept so onDestroyView can unhook the callback from the same session it was set on.
     */
    private var shown: Session? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The hosting activity must implement Listener, or this cast throws.
        val host = requireActivity() as Listener
        val session = host.getSession()
        shown = session
        val adapter = ChatAdapter(session, host.chatBubble)
        view.findViewById<RecyclerView>(R.id.chatList).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = BubbleItemAnimator()
            this.adapter = adapter
        }
        val answers = view.findViewById<RecyclerView>(R.id.answers)
        answers.layoutManager = LinearLayoutManager(context)
        val freeText = view.findViewById<FreeTextView>(R.id.freeText)
        freeText.submitClickListener = { if (it.isNotBlank()) session.input(it) }
        view.findViewById<View>(R.id.closeButton).setOnClickListener { host.onExitRequested() }
        val sound = view.findViewById<ImageButton>(R.id.soundButton)
        sound.setOnClickListener { session.toggleSound() }
        session.onChange = {
            adapter.refresh()
            lateinit var choices: SelectableRowAdapter
            choices = SelectableRowAdapter(true, 1, 1, SelectStyle.BUTTON_LIST) { session.answer(choices.selectedItems.single().toInt()) }
            choices.submitList(session.answers.mapIndexed { index, text -> SelectableRowItem(index.toString(), text) })
            answers.adapter = choices
            freeText.isVisible = session.expectsInput
            sound.setImageResource(if (session.soundOn) R.drawable.ic_sound_on else R.drawable.ic_sound_off)
        }
        // Drawn once by hand before start so the screen shows the session's current state.
        session.onChange?.invoke()
        session.start()
    }

    override fun onDestroyView() {
        shown?.onChange = null
        super.onDestroyView()
    }

    private class ChatAdapter(private val session: Session, private val bubble: ChatBubble) : RecyclerView.Adapter<AnimatedHolder>() {
        /**
         * Count of items already announced to the list; getItemCount returns it, so the list never
         * sees items it was not told about.
         */
        private var shown = 0

        fun refresh() {
            val count = session.items.size
            // Growth is announced as an insert of the new tail: shown 3 with 5 items inserts
            // positions 3 and 4. An equal or smaller count rebinds everything.
            if (count > shown) notifyItemRangeInserted(shown, count - shown) else notifyDataSetChanged()
            shown = count
        }

        override fun getItemCount() = shown

        /**
         * The layout id serves as the view type, so onCreateViewHolder can inflate it directly.
         */
        override fun getItemViewType(position: Int) = session.items[position].let {
            when {
                it is VideoChatItem -> R.layout.item_chat_video
                it.fromUser -> R.layout.item_chat_answer_bubble
                else -> R.layout.item_chat_bubble
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimatedHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return (if (viewType == R.layout.item_chat_video) VideoChatViewHolder(view) else TextChatViewHolder(view))
                .apply { applyStyle(bubble.bubbleStyle) }
        }

        override fun onBindViewHolder(holder: AnimatedHolder, position: Int) = holder.bindItem(session.items[position])
    }
}
