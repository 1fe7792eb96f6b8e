package unnamed

import android.os.Handler
import android.os.Looper
import java.io.Serializable
import org.json.JSONObject

typealias ScriptedChat = SessionImpl
typealias ChatSession = Session
typealias ChatScript = ChatInputConfig

/**
 * A chat script: its JSON asset and the variables its branches read.
 *
 * The script is `{"start": step, "steps": {name: step...}}`; a step may have
 * `say` (bubble texts), `video` (`{"text", "image"}` by resource name), `trigger` (passed to
 * [Session.Listener.onTrigger] with the user's last answer), `answers` (`[{"text", "next"}]`),
 * `input` (the step a typed answer goes to), `on` (`{event: step}`), `after` (`{"ms", "next"}`: where
 * the chat goes if it is still at the step that long after), `branch`
 * (`{"var", "cases": {value: step}, "default"}`) and `next`.
 */
class ChatInputConfig(json: String, val variables: Map<String, Any?>, @Suppress("UNUSED_PARAMETER") extra: Any?) {
    val script = JSONObject(json)
}

/**
 * Runs a [ChatInputConfig] script: says each step's bubbles, calls the [listener] at triggers,
 * waits for the user's answer or the screen's event, and goes on.
 */
class SessionImpl(
    private val config: ChatInputConfig,
    @Suppress("UNUSED_PARAMETER") scheduler: Any?,
    @Suppress("UNUSED_PARAMETER") tracker: Any?,
    soundOn: Boolean
) : Session {
    var listener: Session.Listener? = null

    private var step: String? = null
    private var said = ArrayList<ChatItem>()
    private var lastAnswer: String? = null
    private val received = HashSet<String>()
    private val steps = config.script.getJSONObject("steps")
    private val timer = Handler(Looper.getMainLooper())
    private var moves = 0

    override val items: List<ChatItem> get() = said
    override var soundOn = soundOn
        private set
    override var onChange: (() -> Unit)? = null

    private val current: JSONObject? get() = step?.let { steps.getJSONObject(it) }

    override val answers: List<String>
        get() = current?.optJSONArray("answers")?.let { a -> List(a.length()) { a.getJSONObject(it).getString("text") } }
            ?: emptyList()

    override val expectsInput: Boolean get() = current?.has("input") == true

    override fun start() {
        if (step == null && said.isEmpty()) go(config.script.getString("start"))
    }

    override fun answer(index: Int) {
        val choice = current!!.getJSONArray("answers").getJSONObject(index)
        reply(choice.getString("text"), choice.getString("next"))
    }

    override fun input(text: String) = reply(text, current!!.getString("input"))

    private fun reply(text: String, next: String) {
        said.add(ChatItem(text, true))
        lastAnswer = text
        go(next)
    }

    override fun toggleSound() {
        soundOn = !soundOn
        listener?.toggleChatSound()
        onChange?.invoke()
    }

    /** An event no step waits for yet is kept until one does. */
    override fun sendEvent(event: Session.Event) {
        val next = current?.optJSONObject("on")?.optString(event.name)
        if (next.isNullOrEmpty()) received.add(event.name) else go(next)
    }

    private fun go(name: String) {
        step = name
        val move = ++moves
        val s = steps.getJSONObject(name)
        s.optJSONArray("say")?.let { for (i in 0 until it.length()) said.add(ChatItem(it.getString(i), false)) }
        s.optJSONObject("video")?.let { said.add(VideoChatItem(true, it.getString("text"), it.getString("image"))) }
        onChange?.invoke()
        if (s.has("trigger")) listener?.onTrigger(s.getString("trigger"), lastAnswer)
        // The screen may have sent an event from its trigger and moved the chat on.
        if (step != name) return
        s.optJSONObject("on")?.keys()?.forEach { if (received.remove(it)) return go(s.getJSONObject("on").getString(it)) }
        s.optJSONObject("branch")?.let { b ->
            val value = config.variables[b.getString("var")].toString()
            return go(b.optJSONObject("cases")?.optString(value)?.ifEmpty { null } ?: b.getString("default"))
        }
        s.optJSONObject("after")?.let { a -> timer.postDelayed({ if (moves == move) go(a.getString("next")) }, a.getLong("ms")) }
        if (s.has("next")) go(s.getString("next"))
    }

    override fun save(): Serializable =
        hashMapOf("step" to step, "said" to said, "lastAnswer" to lastAnswer, "received" to received, "soundOn" to soundOn)

    @Suppress("UNCHECKED_CAST")
    override fun restore(state: Serializable) {
        val saved = state as Map<String, Any?>
        step = saved["step"] as String?
        said = saved["said"] as ArrayList<ChatItem>
        lastAnswer = saved["lastAnswer"] as String?
        received.addAll(saved["received"] as Set<String>)
        soundOn = saved["soundOn"] as Boolean
        onChange?.invoke()
    }
}
