package io.healthy.shared.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.healthy.core.exam.PatchResult
import io.healthy.core.exam.UrineParameter
import io.healthy.dip.R
import unnamed.DispatchingClickListener

/**
 * A result shown against its range; its info icon click (DispatchingClickListener kind 19) runs infoClickListener,
 * which by default shows or hides the parameter's levels.
 */
class RangedResultView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var infoClickListener: (() -> Unit)? = null

    /** Shows [result]: the parameter, its level, and its levels behind the info icon. */
    fun show(result: PatchResult) {
        LayoutInflater.from(context).inflate(R.layout.view_ranged_result, this, true)
        findViewById<TextView>(R.id.resultName).text = result.parameter
        findViewById<TextView>(R.id.resultValue).text = result.value
        val range = findViewById<TextView>(R.id.resultRange)
        UrineParameter.values().firstOrNull { it.name == result.parameter }?.let {
            range.text = context.getString(R.string.results_range, it.levels.joinToString(", "))
        }
        infoClickListener = { range.visibility = if (range.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        findViewById<View>(R.id.resultInfo).setOnClickListener(DispatchingClickListener(this))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
