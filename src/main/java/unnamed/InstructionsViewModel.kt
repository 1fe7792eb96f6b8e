package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import io.healthy.dip.instruction.InstructionsState
import io.healthy.dip.instruction.InstructionsState.PermissionStatus
import io.healthy.urine.model.toggleChatSound

/** What the instructions view model asks of its screen. */
interface InstructionsView {
    fun openCamera(isScreening: Boolean)
    fun requestCameraPermission()
    fun refreshPermissionState()
}

/**
 * The instructions chat: when the user is ready to scan, the camera permission is checked, the dip
 * time and the cooldown start, and the camera opens.
 */
class InstructionsViewModel(
    @Suppress("UNUSED_PARAMETER") apiClient: ApiClient,
    appUtils: AppUtils,
    private val analytics: Analytics,
    val reporter: OrderManager,
    val timer: CountdownController,
    val cooldown: Dependencies,
    @Suppress("UNUSED_PARAMETER") preferences: Dependencies
) : Session.Listener {
    var view: InstructionsView? = null
    var permissionStatus: PermissionStatus? = null
    val examState: Dependencies get() = cooldown
    private var chatDone = false
    private val model get() = AppContainer.component.model.get()

    val session = SessionImpl(ChatInputConfig(appUtils.loadJson("chat_input_instructions"), emptyMap(), null), null, null, model.state.scanFlowState.isSoundOn)
        .also { it.listener = this }

    val state get() = InstructionsState(false, session, permissionStatus)

    fun updateView() {
        view?.refreshPermissionState()
    }

    /** Runs the chat; once it is done, opens the camera or asks for it. */
    fun proceed() {
        if (!chatDone) return session.start()
        val activity = view as? Activity ?: return
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionStatus = null
            if (!examState.isStarted()) cooldown.startCooldown(COOLDOWN_MS)
            view?.openCamera(state.isScreening)
        } else {
            view?.requestCameraPermission()
        }
    }

    override fun onTrigger(name: String, data: Any?) {
        if (name == "INSTRUCTIONS_DONE_TRIGGER") {
            chatDone = true
            proceed()
        }
    }

    override fun toggleChatSound() = model.toggleChatSound(analytics)

    /** The cooldown ran out on screen. */
    fun onTimeout() {
        cooldown.setTimedOut(true)
        reporter.report(ExamInfo.Reason.CLIENT_TIMEOUT)
        updateView()
    }

    companion object {
        /** How long after the dip the stick can still be scanned. */
        const val COOLDOWN_MS = 10 * 60 * 1000L
    }
}

/** Ends the instructions' countdown: the exam timed out. */
class CooldownListener(private val viewModel: InstructionsViewModel) : SimpleCountdownListener() {
    override fun onFinish() = viewModel.onTimeout()
}

/** A countdown listener doing nothing on its own. */
abstract class SimpleCountdownListener : CountdownController.Listener {
    override fun onTick(seconds: Int) {}
    override fun onFinish() {}
}

fun Dependencies.isTimerActive() = isTimerActive

fun Dependencies.remainingCooldown() = getLong("cooldownUntil", 0) - System.currentTimeMillis()

fun Dependencies.startCooldown(millis: Long) {
    val now = System.currentTimeMillis()
    putLong("dipTime", now)
    putLong("cooldownUntil", now + millis)
}

/** Seconds since the stick was dipped. */
fun elapsedSeconds(preferences: Dependencies) = ((System.currentTimeMillis() - preferences.getLong("dipTime", 0)) / 1000).toInt()

object PermissionHelper {
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

/** The exam timed out on the instructions screen. */
class TimeoutEvent

/** Hands app events on; for now they are logged. */
object EventDispatcher {
    fun dispatch(event: Any) = Logger.i("Event " + event.javaClass.simpleName)
}
