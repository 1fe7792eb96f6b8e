package io.healthy.shared.chat.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The chat's free-text answer; its submit click (DispatchingClickListener kind 18) passes enteredText on.
 */
class FreeTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField var enteredText: String = ""
    var submitClickListener: ((String) -> Unit)? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
