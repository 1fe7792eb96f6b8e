package unnamed

import android.app.DatePickerDialog
import android.widget.DatePicker
import io.healthy.dip.view.DateInputView
import java.util.Calendar

/** Puts the date picked in the dialog into its DateInputView. */
class DateChangeListener(private val view: DateInputView) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        view.date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }.time
    }
}
