/*
 * Wraps a date-of-birth submission to the view model's repository as a suspending call that
 * produces the repository's DobResult.
 */
package unnamed

import io.healthy.dip.dob.DobRepository
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class DobVerificationCoroutine(
    private val viewModel: DobValidationViewModelImpl,
    private val dateOfBirth: String
) {
    suspend operator fun invoke() = suspendCoroutineUninterceptedOrReturn<DobRepository.DobResult> { viewModel.dobRepository.submitDateOfBirth(dateOfBirth, it) }
}
