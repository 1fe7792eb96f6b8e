package io.healthy.dip.dob

import io.healthy.dip.dob.DobRepository.DobError
import io.healthy.dip.dob.DobRepository.DobResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import unnamed.AppContainer
import unnamed.DobValidationViewModelImpl
import unnamed.DobVerificationCoroutine
import unnamed.graphFor
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class DobRepositoryTest {
    @Test
    fun dateOfBirthIsCheckedOnTheServerAndAnotherDateIsWrong() {
        val backend = BackendServer.start(0)
        val component = graphFor(backend).also { AppContainer.component = it }
        val viewModel = DobValidationViewModelImpl(component.dobRepositoryProvider.get())
        val results = runBlocking {
            signUp(component.server.get(), backend)
            listOf("1990-04-01", "1990-04-01", "1991-05-02").map { DobVerificationCoroutine(viewModel, it)() }
        }
        backend.stop()
        assertEquals(
            listOf(DobResult.Success("1990-04-01"), DobResult.Success("1990-04-01"), DobResult.Failure(DobError.WRONG_DOB)),
            results
        )
    }
}
