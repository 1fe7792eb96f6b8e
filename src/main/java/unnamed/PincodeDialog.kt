package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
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
    // The names the analysis screen sets them under.
    var onPrimaryAction: () -> Unit by this::onPositive
    var onSecondaryAction: () -> Unit by this::onNegative

    /** Run when the dialog is closed without a button (back or a tap outside). */
    @JvmField
    var alertListener: () -> Unit = {}
    var onDismissAction: () -> Unit by this::alertListener

    private val message by lazy { TextView(context).apply { setPadding(64, 32, 64, 0) } }

    /** Shows [message] in place of the configured one. */
    fun setMessage(message: CharSequence) {
        this.message.text = message
    }

    fun getMessageView(): TextView = message

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        alertListener()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(params.title)
            .setPositiveButton(params.positive) { _, _ -> onPositive() }
        if (message.text.isEmpty()) builder.setMessage(params.message) else builder.setView(message)
        if (params.negative != 0) builder.setNegativeButton(params.negative) { _, _ -> onNegative() }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }
}
