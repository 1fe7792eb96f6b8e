package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.healthy.dip.R
import io.healthy.dip.support.SupportActivity

/**
 * Fragment and layout helpers for the chat-style screens.
 */
object ChatLayoutUtils {
    /**
     * Puts [fragment] in [containerId] in place of what is there, sliding it in when [animate].
     */
    @JvmStatic
    fun replaceFragment(activity: FragmentActivity, containerId: Int, fragment: Fragment, animate: Boolean) {
        activity.supportFragmentManager.beginTransaction().apply {
            if (animate) setCustomAnimations(R.anim.intro_from_right, R.anim.intro_to_left)
            replace(containerId, fragment)
        }.commit()
    }

    /**
     * Opens the support screen (phone, e-mail, chat); [animate] slides it in.
     */
    @JvmStatic
    fun openSupport(activity: Activity, animate: Boolean) {
        activity.startActivity(Intent(activity, SupportActivity::class.java))
        if (animate) activity.overridePendingTransition(R.anim.intro_from_right, R.anim.intro_to_left)
    }

    /** Hides the soft keyboard of the activity's focused view; [clearFocus] also drops that focus. */
    @JvmStatic
    fun hideKeyboard(activity: Activity, clearFocus: Boolean = false) {
        val view = activity.currentFocus ?: return
        ViewUtils.hideKeyboard(view)
        if (clearFocus) view.clearFocus()
    }

    /** True when the activity holds no fragment with this tag. */
    @JvmStatic
    fun isFragmentMissing(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) == null

    /** Leaves the flow for the main screen, closing this one. */
    @JvmStatic
    fun restart(activity: Activity) = CameraLauncher.launchMainScreen(activity, true, false, true)

    /** Starts the app over from its main flow, closing this screen; [clearTask] drops the screens under it. */
    @JvmStatic
    fun restartApp(activity: Activity, clearTask: Boolean) = CameraLauncher.launch(activity, finish = true, clearStack = clearTask)

    /** The survey is offered while the order has a survey address and the user hasn't been through it. */
    @JvmStatic
    fun shouldShowSurvey(preferences: Dependencies, surveyUrl: String, @Suppress("UNUSED_PARAMETER") successCounter: Int) =
        surveyUrl.isNotEmpty() && preferences.getBoolean("SurveyViewed", false) != true

    /** A square bubble's side: the screen's width less the bubble's margins. */
    @JvmStatic
    fun computeBubbleSize(view: View, style: ChatBubble.BubbleStyle): Int =
        view.resources.displayMetrics.widthPixels - 2 * view.resources.getDimensionPixelSize(style.marginRes)

    /** A bubble that starts a new run in a typing bubble's place fades in with its avatar sliding down. */
    @JvmStatic
    fun shouldAnimateChange(holder: AnimatedHolder) = holder.groupPosition == BubbleGrouping.Position.FIRST_REPLACING
}
