/*
 * Picks a date in DateInputView through its date picker dialog, then verifies three dates of birth
 * against the backend through the DOB view model. DatePicker months are zero-based, so month 3 is
 * April and the picked date formats as "1990-04-01". That date and the literal "1990-04-01" both
 * succeed, while "1991-05-02" fails with WRONG_DOB.
 */
package io.healthy.dip.dob

import io.healthy.dip.dob.DobRepository.DobError
import io.healthy.dip.dob.DobRepository.DobResult
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import io.healthy.dip.R
import io.healthy.dip.about.AboutActivity
import io.healthy.dip.view.DateInputView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDatePickerDialog
import server.BackendServer
import unnamed.AppContainer
import unnamed.DobValidationViewModelImpl
import unnamed.DobVerificationCoroutine
import unnamed.graphFor
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class DobRepositoryTest {
    @Test
    fun datePickedInTheFieldIsCheckedOnTheServerAndAnotherDateIsWrong() {
        // The field is created directly with a built activity as its context, without adding it to
        // a layout.
        val field = DateInputView(Robolectric.buildActivity(AboutActivity::class.java).setup().get(), null)
        var picked: Date? = null
        field.setEventsListener(object : DateInputView.DateListener {
            override fun onDateSelected(date: Date) { picked = date }
            override fun onDateCleared() {}
        })
        field.findViewById<View>(R.id.dateEt).performClick()
        // getLatestDialog returns the dialog that the click on the field just opened.
        val picker = ShadowDatePickerDialog.getLatestDialog() as DatePickerDialog
        picker.datePicker.updateDate(1990, 3, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets any posted work run before the captured date is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Formats with Locale.US so the digits and separators do not depend on the machine's
        // locale.
        val dateOfBirth = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked!!)
        // The backend is only needed for the checks below, and it is stopped before the assertion
        // runs.
        val backend = BackendServer.start(0)
        val component = graphFor(backend).also { AppContainer.component = it }
        val viewModel = DobValidationViewModelImpl(component.dobRepositoryProvider.get())
        val results = runBlocking {
            signUp(component.server.get(), backend)
            // Invoking each DobVerificationCoroutine runs one check; map keeps the results in
            // input order.
            listOf(dateOfBirth, "1990-04-01", "1991-05-02").map { DobVerificationCoroutine(viewModel, it)() }
        }
        backend.stop()
        assertEquals(
            listOf(DobResult.Success("1990-04-01"), DobResult.Success("1990-04-01"), DobResult.Failure(DobError.WRONG_DOB)),
            results
        )
    }
}
