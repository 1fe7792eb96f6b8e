package io.healthy.shared.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A result shown against its range; its info icon click (DispatchingClickListener kind 19) runs infoClickListener.
 */
class RangedResultView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var infoClickListener: (() -> Unit)? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
