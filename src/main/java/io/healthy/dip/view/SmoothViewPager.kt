package io.healthy.dip.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that also measures how tall its tallest page wants to be (maxPageHeight), so a screen can
 * make room for long pages.
 */
class SmoothViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    var maxPageHeight: Int = 0
        private set

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val pageWidth = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        maxPageHeight = (0 until childCount).map { getChildAt(it) }.maxOfOrNull { page: View ->
            page.measure(pageWidth, unbounded)
            page.measuredHeight
        } ?: 0
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
