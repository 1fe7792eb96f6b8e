package io.healthy.shared.chat.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.doAfterTextChanged
import io.healthy.dip.R

/**
 * The chat's free-text answer; its submit click (DispatchingClickListener kind 18) passes enteredText on.
 */
class FreeTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField var enteredText: String = ""
    var submitClickListener: ((String) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val input = findViewById<EditText>(R.id.freeTextInput)
        input.doAfterTextChanged { enteredText = it.toString() }
        findViewById<android.view.View>(R.id.freeTextSend).setOnClickListener {
            submitClickListener?.invoke(enteredText)
            input.text.clear()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
