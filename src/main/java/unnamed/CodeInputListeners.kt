package unnamed

import android.annotation.SuppressLint
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import io.healthy.dip.view.CodeInputView

/** Passes the code field's touches to the listener set on the CodeInputView. */
class CodeTouchListener(private val view: CodeInputView, private val listener: View.OnTouchListener?) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = listener?.onTouch(view, event) ?: false
}

/** Restyles the code field (focused or not) and hides the error when its focus changes. */
class CodeFocusListener(private val view: CodeInputView) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) = view.resetErrorState()
}

/** Passes the code field's text changes to the CodeInputView's text listener. */
class CodeTextWatcher(private val view: CodeInputView) : TextWatcherAdapter() {
    override fun afterTextChanged(editable: Editable?) {
        view.textListener?.afterTextChanged(editable)
    }
}
