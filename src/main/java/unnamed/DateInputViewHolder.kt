package unnamed

import io.healthy.dip.view.DateInputView

/** The XML styling of a DateInputView: takes its hint from `android:hint`. */
class DateInputViewHolder(private val view: DateInputView) : ViewStyleHolder<DateInputView, DateInputView> {
    override fun applyStyle(source: AttrsSource) {
        val typed = view.context.obtainStyledAttributes(source.attrs, intArrayOf(android.R.attr.hint))
        typed.getString(0)?.let { view.setHint(it) }
        typed.recycle()
    }
}
