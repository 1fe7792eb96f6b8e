/*
 * Drives the opening activity's phone-number and PIN steps under Robolectric: a wrong and then a
 * right code, SMS receiver registration when the PIN view is rebuilt, the dialog shown for each
 * failed code check, and the consent and terms links. startBackend runs before each test. It
 * points AppContainer.component at a graph built on a freshly started local backend and marks
 * onboarding done. The failure test instead points a new component at its own HTTP server.
 * Requests started by clicks finish off the main thread, so every check on their outcome goes
 * through waitFor, which idles the main looper and polls. screen finds the current step one level
 * down, among the child fragments of the activity's fragments.
 */
package io.healthy.dip.authentication

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.sun.net.httpserver.HttpServer
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.support.SupportActivity
import io.healthy.dip.web.WebActivity
import io.healthy.urine.model.reducers.Actions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.AppModule
import unnamed.ConsentPresenter
import unnamed.Dependencies
import unnamed.OpeningViewModel.Step
import unnamed.PincodeValidationFragment
import unnamed.graphFor
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PincodeSignInTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        // Assigned before any activity is built in a test, so the screens built afterwards read
        // this graph and its backend.
        AppContainer.component = graphFor(backend)
        // Runs after the assignment above because it reads the provider from the new component.
        AppContainer.component.openingRepositoryProvider.get().setOnboardingDone()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun phoneNumberGetsACodeAndThePinScreenShowsTheWrongCodeErrorOpensSupportThenSignsIn() {
        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        val phone = "+15550007"
        activity.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        activity.findViewById<View>(R.id.button_send_number).performClick()
        // Sending the number is asynchronous, so this polls until exactly one PIN fragment is
        // attached.
        val fragment = waitFor { activity.screen<PincodeValidationFragment>() }
        assertEquals(phone, activity.findViewById<TextView>(R.id.text_view_phone_number).text.toString())
        // The code the local backend issued for this number; it is entered later as the right
        // code.
        val code = backend.codeFor(phone)
        val input = activity.findViewById<EditText>(R.id.et_code_input)

        // Picks a code that cannot match the issued one. If the backend issued "000000", the test
        // enters "111111"; for any other code it enters "000000".
        input.setText(if (code == "000000") "111111" else "000000")
        // takeIf yields null while the PIN view model is still loading, so waitFor keeps polling
        // until the check has come back.
        waitFor { fragment.takeIf { !it.pincodeVM.isLoading } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_error).visibility)
        // A rejected code leaves the flow on the sign-in step instead of moving on.
        assertEquals(Step.SIGN_IN, activity.openingViewModel.step)
        activity.findViewById<View>(R.id.button_aboutSms).performClick()
        // nextStartedActivity pops the most recently started intent, which is the one the SMS help
        // button fired.
        assertEquals(SupportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        input.setText(code)
        waitFor { fragment.takeIf { !it.pincodeVM.isLoading } }
        // Only a successful check leaves a non-empty session token in the account.
        assertFalse(AppContainer.component.accountProvider.get().sessionToken.isNullOrEmpty())
        assertEquals(Step.LOBBY, activity.openingViewModel.step)
    }

    @Test
    fun thePinScreensViewMadeAgainKeepsOneSmsReceiver() {
        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone_number).setText("+15550008")
        activity.findViewById<View>(R.id.button_send_number).performClick()
        val fragment = waitFor { activity.screen<PincodeValidationFragment>() }
        // Detaching and then attaching with commitNow tears down and recreates the fragment's view
        // synchronously. Any receiver registered from view creation would then be registered twice
        // unless the old one is released.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        // Counts only receivers whose filter carries the SMS-retrieved action, so receivers
        // registered by other parts of the app do not affect the count.
        assertEquals(1, receivers.count { it.intentFilter.hasAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED") })
    }

    @Test
    fun eachFailedCodeCheckShowsItsDialog() {
        // A server that answers every call with the status under test; none for a lost connection.
        var status = 0
        // Port 0 lets the system pick a free port, which is read back from failing.address when
        // the base URL is built.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                if (status == 0) exchange.close() else {
                    // The content length of 2 matches the two bytes of "{}" written next.
                    exchange.sendResponseHeaders(status, 2)
                    exchange.responseBody.use { it.write("{}".toByteArray()) }
                }
            }
            start()
        }
        val app = RuntimeEnvironment.getApplication()
        // The base URL is stored before the component is built on the next line, and that
        // component is created with no backend argument.
        Dependencies(app).putString("Environment", "http://127.0.0.1:${failing.address.port}/")
        AppContainer.component = AppComponent(AppModule(app), null)
        // The phone number is placed straight into the model state. The test never clicks send,
        // yet it waits directly for the PIN screen.
        AppContainer.component.model.get().dispatch(Actions.UpdatePhoneNumber("+15550008"))
        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        val fragment = waitFor { activity.screen<PincodeValidationFragment>() }
        val input = activity.findViewById<EditText>(R.id.et_code_input)

        // Each status is set before the code is typed, so the handler answers that check with it.
        // A status of 0 closes the connection without replying. The list keeps the answer order,
        // which pairs 403, 0, 418, 500, 440 and 401 with the six titles in the assertion below.
        val titles = listOf(403, 0, 418, 500, 440, 401).map { answer ->
            status = answer
            input.setText("123456")
            waitFor { fragment.takeIf { !it.pincodeVM.isLoading } }
            // Loading ends before the dialog is shown, so the looper is idled once more before the
            // dialog's title is read.
            shadowOf(Looper.getMainLooper()).idle()
            (fragment.dialog!!.dialog as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        }
        // Stopping with a delay of 0 closes the port at once. The phone number sent at the end of
        // this test therefore has nothing to reach.
        failing.stop(0)
        assertEquals(
            listOf(R.string.pin_locked_out_title, R.string.pin_no_connection_title, R.string.pin_unknown_error_title,
                R.string.pin_server_down_title, R.string.pin_nonce_timeout_title, R.string.pin_unauthorized_title).map(activity::getString),
            titles
        )

        // Unauthorized: its button starts the sign-in over from the phone number, which fails to send now.
        (fragment.dialog!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button of the last dialog, the unauthorized one, leads back to the phone
        // step.
        val phoneStep = waitFor { activity.screen<ConsentPresenter>() }
        activity.findViewById<EditText>(R.id.et_phone_number).setText("+15550008")
        activity.findViewById<View>(R.id.button_send_number).performClick()
        // Polls until the phone step's view model holds an error, meaning the send against the
        // stopped server has failed.
        waitFor { phoneStep.viewModel.error }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_phone_error).visibility)
        // After the failure the send button is enabled again, so the number can be resent.
        assertTrue(activity.findViewById<View>(R.id.button_send_number).isEnabled)
    }

    @Test
    fun consentAndTermsLinksOpenTheirPages() {
        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.tv_consent_form).performClick()
        activity.findViewById<View>(R.id.tv_terms).performClick()
        // Each nextStartedActivity call pops the newest intent, so the terms page comes out before
        // the consent form.
        val opened = List(2) { shadowOf(activity).nextStartedActivity } // the last one first
        assertEquals(listOf(WebActivity::class.java.name, WebActivity::class.java.name), opened.map { it.component?.className })
        assertEquals(listOf("Terms of use", "Consent form"), opened.map { it.getStringExtra("title") })
        activity.findViewById<View>(R.id.button_back).performClick()
        // Back on this first screen moves the task to the background instead of finishing it.
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    /**
     * singleOrNull returns null both when no child fragment of type T is attached and when several
     * are. Either case keeps waitFor polling.
     */
    private inline fun <reified T : Fragment> OpeningActivity.screen(): T? =
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().singleOrNull()

    // Server calls run on the IO dispatcher and their results come back on the main looper.
    private fun <T> waitFor(found: () -> T?): T {
        // Up to 100 rounds with a 50 ms sleep each, so at least about 5 seconds pass before the
        // AssertionError is thrown.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return inside let leaves waitFor with the first non-null value found.
            found()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }
}
