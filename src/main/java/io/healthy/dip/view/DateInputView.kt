/*
 * A date field built as a LinearLayout whose EditText never opens the soft keyboard. Clicks go
 * through DispatchingClickListener, and dateSetListener holds a DateChangeListener for picker
 * results. Assigning date rewrites the text and notifies eventsListener.
 */
package io.healthy.dip.view

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import io.healthy.dip.R
import io.healthy.shared.views.StyledTextView
import java.util.Calendar
import java.util.Date
import unnamed.AttrsSource
import unnamed.DateChangeListener
import unnamed.DateInputViewHolder
import unnamed.DispatchingClickListener
import unnamed.ViewStyleHolder
import unnamed.formatLocalized

class DateInputView : LinearLayout {

  val defaultDate: Date
  val minimumDate: Date
  @JvmField var dateSetListener: DatePickerDialog.OnDateSetListener

  /**
   * A null value clears the text and notifies no one. A non-null value shows localized text and
   * calls onDateSelected, even if it equals the old value.
   */
  var date: Date? = null
    set(value) {
      field = value
      findViewById<AppCompatEditText>(R.id.dateEt).setText(value?.formatLocalized(context) ?: "")
      if (value != null) {
        eventsListener?.onDateSelected(value)
      }
    }

  @JvmField internal var eventsListener: DateListener? = null

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    // Only year, month and day are overwritten, so this is 1 January 1980 at the current time of
    // day.
    defaultDate = Calendar.getInstance().apply {
      set(Calendar.YEAR, 1980)
      set(Calendar.MONTH, Calendar.JANUARY)
      set(Calendar.DAY_OF_MONTH, 1)
    }.time
    // 130 years before the moment this view is constructed.
    minimumDate = Calendar.getInstance().apply {
      add(Calendar.YEAR, -130)
    }.time
    LinearLayout.inflate(context, 2131558681, this)

    // Input arrives through the click handler instead of typing, so the keyboard stays closed.
    findViewById<AppCompatEditText>(R.id.dateEt).setShowSoftInputOnFocus(false)
    findViewById<AppCompatEditText>(R.id.dateEt).setOnClickListener(DispatchingClickListener(this))
    dateSetListener = DateChangeListener(this)

    val styleHolder: ViewStyleHolder<DateInputView, DateInputView> = DateInputViewHolder(this)

    if (attrs != null) {
      styleHolder.applyStyle(AttrsSource(attrs))
    }
  }

  fun setErrorMessage(errorMessage: String) {
    findViewById<StyledTextView>(R.id.errorMessageTv).text = errorMessage
  }

  /**
   * Replaces any earlier listener; only one is kept.
   */
  fun setEventsListener(listener: DateListener) {
    eventsListener = listener
  }

  fun setHint(hint: String) {
    findViewById<AppCompatEditText>(R.id.dateEt).hint = hint
  }

  companion object {
    const val DEFAULT_FLAGS = 0
  }

  interface DateListener {
    fun onDateSelected(date: Date)

    fun onDateCleared()
  }
}
