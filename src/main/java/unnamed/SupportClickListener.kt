package unnamed

import android.view.View
import io.healthy.dip.support.SupportActivity

/**
 * Click handler of the support screen: [kind] 0 is the main link (e-mail, or the number when there is no e-mail),
 * 1 the phone link, 2 the toolbar's back.
 */
class SupportClickListener(private val activity: SupportActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> if (activity.model.state.clientState.supportEmail.isEmpty()) activity.callSupport() else activity.emailSupport()
            1 -> activity.callSupport()
            else -> activity.onBackPressed()
        }
    }
}
