/*
 * A chat input whose enteredText is kept equal to the text field's content by a change listener,
 * while the send button gets a DispatchingClickListener built on this view.
 */
package io.healthy.shared.chat.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.doAfterTextChanged
import io.healthy.dip.R
import unnamed.DispatchingClickListener

/**
 * The chat's free-text answer; its submit click (DispatchingClickListener kind 18) passes enteredText on.
 */
class FreeTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField var enteredText: String = ""
    var submitClickListener: ((String) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The views are looked up after inflation, so both ids must be among the inflated
        // children.
        findViewById<EditText>(R.id.freeTextInput).doAfterTextChanged { enteredText = it.toString() }
        findViewById<View>(R.id.freeTextSend).setOnClickListener(DispatchingClickListener(this))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
