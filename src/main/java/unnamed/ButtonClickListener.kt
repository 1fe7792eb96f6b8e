package unnamed

import android.view.View

/** The PIN screen's help buttons: kind 0 (about the code) goes back to change the number, kind 1 (no SMS) opens support. */
class ButtonClickListener(private val fragment: PincodeValidationFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> fragment.closeScreen()
            else -> PincodeValidationFragment.scheduleOnUi(fragment)
        }
    }
}
