package unnamed

import androidx.lifecycle.MutableLiveData
import io.healthy.urine.model.Model
import io.healthy.urine.model.toggleChatSound

/** What the troubleshooting screen offers: leave the test, call support, or go back to the camera. */
interface TroubleshootingView {
    fun onCancelClicked()
    fun onSupportClicked()
    fun onCameraClicked()
}

/**
 * Runs the troubleshooting chat and turns its triggers into the screen's choices.
 */
class TroubleshootingViewModel(val model: Model, val appUtils: AppUtils, val analytics: Analytics) : Session.Listener {
    /** The chat runs its steps as they come, on the caller's thread. */
    val scheduler: Any? = null
    lateinit var chat: ScriptedChat
    val session = MutableLiveData<ChatSession>()
    var viewListener: TroubleshootingView? = null

    fun update() {
        session.value = chat
    }

    override fun onTrigger(name: String, data: Any?) {
        when (name) {
            "TROUBLESHOOTING_CANCEL_TRIGGER" -> viewListener?.onCancelClicked()
            "TROUBLESHOOTING_SUPPORT_TRIGGER" -> viewListener?.onSupportClicked()
            "TROUBLESHOOTING_CAMERA_TRIGGER" -> viewListener?.onCameraClicked()
        }
    }

    override fun toggleChatSound() = model.toggleChatSound(analytics)
}
