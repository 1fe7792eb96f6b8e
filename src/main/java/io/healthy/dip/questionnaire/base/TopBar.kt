package io.healthy.dip.questionnaire.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The questionnaire screens' top bar; its navigation click (DispatchingClickListener kind 11) runs onNavigationClick.
 */
class TopBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField var onNavigationClick: (() -> Unit)? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
