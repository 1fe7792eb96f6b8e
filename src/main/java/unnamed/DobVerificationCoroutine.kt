package unnamed

class DobVerificationCoroutine(
    private val viewModel: DobValidationViewModelImpl,
    private val dateOfBirth: String
) {
    /**
     * Each call submits the date of birth again through the view model's repository.
     */
    suspend operator fun invoke() = viewModel.dobRepository.submitDateOfBirth(dateOfBirth)
}
