package unnamed

import android.app.Activity

/** The button of the symptoms screen's support dialog: sending is still stuck, so the user gets support. */
class PincodeAction(private val activity: Activity) : () -> Unit {
    override fun invoke() = ChatLayoutUtils.openSupport(activity, true)
}
