package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.healthy.dip.R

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
}
