package unnamed

import io.healthy.dip.view.DateInputView

/** The XML styling of a DateInputView: takes its hint from `android:hint`. */
class DateInputViewHolder(view: DateInputView) : ViewStyleHolder<DateInputView, DateInputView>(view) {
    override fun applyStyle(src: AttrsSource) {
        val typed = view.context.obtainStyledAttributes(src.attrs, intArrayOf(android.R.attr.hint))
        typed.getString(0)?.let { view.setHint(it) }
        typed.recycle()
    }
}
