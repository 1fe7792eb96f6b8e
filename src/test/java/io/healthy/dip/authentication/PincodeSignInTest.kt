package io.healthy.dip.authentication

import android.os.Looper
import android.view.View
import android.widget.EditText
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.urine.model.reducers.Actions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.graphFor
import unnamed.AppContainer
import unnamed.OpeningViewModel.Step
import unnamed.PincodeValidationFragment
import unnamed.SendVerificationCodeRequest

@RunWith(RobolectricTestRunner::class)
class PincodeSignInTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun pinScreenShowsTheWrongCodeErrorAndTheRightCodeSignsIn() {
        val component = AppContainer.component
        component.openingRepositoryProvider.get().setOnboardingDone()
        val phone = "+15550007"
        component.model.get().dispatch(Actions.UpdatePhoneNumber(phone))
        runBlocking { component.server.get().sendVerificationCode(SendVerificationCodeRequest(phone)) }
        val code = backend.codeFor(phone)

        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PincodeValidationFragment>().single()
        val input = activity.findViewById<EditText>(R.id.et_code_input)

        input.setText(if (code == "000000") "111111" else "000000")
        waitForSignIn(fragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_error).visibility)
        assertEquals(Step.SIGN_IN, activity.openingViewModel.step)

        input.setText(code)
        waitForSignIn(fragment)
        assertFalse(component.accountProvider.get().sessionToken.isNullOrEmpty())
        assertEquals(Step.LOBBY, activity.openingViewModel.step)
    }

    // The check runs on the IO dispatcher and its result comes back on the main looper.
    private fun waitForSignIn(fragment: PincodeValidationFragment) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!fragment.pincodeVM.isLoading) return
            Thread.sleep(50)
        }
    }
}
