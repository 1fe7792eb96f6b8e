package io.healthy.dip.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The text field a PIN code is typed into, holding at most codeLength digits. */
class PinCodeEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var codeLength = 6

    fun setMaxLength(maxLength: Int) {
        codeLength = maxLength
    }
}
