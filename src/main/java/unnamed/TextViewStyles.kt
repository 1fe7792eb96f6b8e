package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Applies a text appearance style to a text field. */
fun TextView.setStyle(styleRes: Int) = TextViewCompat.setTextAppearance(this, styleRes)

/** Shows the soft keyboard for this view. */
fun View.showSoftKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
