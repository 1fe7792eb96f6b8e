package unnamed

import java.io.Serializable

/**
 * A running chat conversation, as a chat host hands it to the chat screen: what has been said, the
 * answers the user can give now, triggers for the screen and events from it.
 */
interface Session {
    /** The screen's side of the chat: the script's triggers and the sound button. */
    interface Listener {
        fun onTrigger(name: String, data: Any?)
        fun toggleChatSound()
    }

    /** Something the screen tells the chat; a step waiting for it goes on. */
    class Event(val name: String)

    /** The bubbles said so far, first to last. */
    val items: List<ChatItem>

    /** The answers offered now (empty while the chat waits or has ended). */
    val answers: List<String>

    /** Whether the step now waits for typed text rather than a choice. */
    val expectsInput: Boolean

    val soundOn: Boolean

    /** Run after every change of [items] or [answers]. */
    var onChange: (() -> Unit)?

    /** Starts the script, unless it has started already or was restored. */
    fun start()

    /** The user picks answer [index] of [answers]. */
    fun answer(index: Int)

    /** The user sends typed [text]. */
    fun input(text: String)

    fun toggleSound()

    fun sendEvent(event: Event)

    fun save(): Serializable

    fun restore(state: Serializable)
}
