package unnamed

import android.app.Activity
import android.app.Application
import android.content.Intent
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.opening.RestartActions

/**
 * Starts the app's main flow again: OpeningActivity in a fresh task.
 */
object CameraLauncher {

    /**
     * [finish] closes the calling screen, [addIntro] slides the flow in, [clearStack] drops the
     * screens under it, [flowBack] plays the going-back transition.
     */
    @JvmStatic
    @JvmOverloads
    fun launch(
        activity: Activity,
        finish: Boolean = false,
        addIntro: Boolean = false,
        clearStack: Boolean = false,
        flowBack: Boolean = false
    ) = start(activity, null, finish, addIntro, clearStack, flowBack)

    /**
     * Like [launch]; [showSurvey] makes the main screen open the survey on top.
     */
    @JvmStatic
    @JvmOverloads
    fun launchMainScreen(
        activity: Activity,
        finish: Boolean = false,
        showSurvey: Boolean = false,
        clearStack: Boolean = false
    ) = start(activity, if (showSurvey) RestartActions.SURVEY else null, finish, false, clearStack, false)

    /**
     * Starts the exam over: the dip time and cooldown are dropped and the main flow opens, with
     * the task cleared when [clearTask].
     */
    @JvmStatic
    fun restartExam(activity: Activity, clearTask: Boolean) {
        createCooldown(activity.application).run { clearKey("dipTime"); clearKey("cooldownUntil") }
        launch(activity, finish = true, clearStack = clearTask)
    }

    /** The user cancelled the test: as when restarting, with the screens under it dropped. */
    @JvmStatic
    fun cancelFlow(activity: Activity) = restartExam(activity, clearTask = true)

    /** The analysis screen's timer for the local algorithm, one per screen. */
    @JvmStatic
    fun provideExamSettings(@Suppress("UNUSED_PARAMETER") module: AppModule) = AppStateStore()

    /** The store the exam's cooldown is kept in. */
    @JvmStatic
    fun createCooldown(application: Application) = Dependencies(application)

    private fun start(
        activity: Activity,
        restartAction: RestartActions?,
        finish: Boolean,
        addIntro: Boolean,
        clearStack: Boolean,
        flowBack: Boolean
    ) {
        val intent = Intent(activity, OpeningActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (clearStack) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        restartAction?.let { intent.putExtra("restartAction", it.name) }
        activity.startActivity(intent)
        when {
            addIntro -> activity.overridePendingTransition(R.anim.intro_from_right, R.anim.intro_to_left)
            flowBack -> activity.overridePendingTransition(R.anim.close_enter, R.anim.close_exit)
        }
        if (finish) activity.finish()
    }
}
