package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The PIN screen's error dialog: the texts of its DialogParams, its buttons running the actions set on it. */
class PincodeDialog(
    private val context: Context,
    private val params: DialogParams,
    private val analytics: Analytics
) : DialogFragment() {
    var onPositive: () -> Unit = {}
    var onNegative: () -> Unit = {}
    // The names the questionnaire screens set the two buttons under.
    var onConfirm: () -> Unit by this::onPositive
    var onCancel: () -> Unit by this::onNegative
    // The symptoms screen's names: the positive button, and what runs once the dialog is gone.
    var action: () -> Unit by this::onPositive
    var onDismiss: (() -> Unit)? = null
    val config: DialogParams get() = params

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(params.title)
            .setMessage(params.message)
            .setPositiveButton(params.positive) { _, _ -> onPositive() }
        if (params.negative != 0) builder.setNegativeButton(params.negative) { _, _ -> onNegative() }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }
}
