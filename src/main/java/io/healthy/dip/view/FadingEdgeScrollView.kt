/*
 * A NestedScrollView that reports zero top fading-edge strength, so only the bottom edge can fade.
 */
package io.healthy.dip.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class FadingEdgeScrollView : NestedScrollView {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getTopFadingEdgeStrength() = 0f
}
