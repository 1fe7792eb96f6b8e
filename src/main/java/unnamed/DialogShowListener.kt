/*
 * An OnShowListener that must be registered on the same BottomSheetDialog it holds.
 */
package unnamed

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Opens a bottom sheet fully once it shows. */
class DialogShowListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
    /**
     * Ignores di and changes the held dialog instead.
     */
    override fun onShow(di: DialogInterface) {
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
