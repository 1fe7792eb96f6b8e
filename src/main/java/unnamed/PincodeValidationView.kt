package unnamed

/** What PincodeViewModel asks of the PIN screen. */
interface PincodeValidationView {
    fun closeScreen()
    fun submitCode()
    fun showLoader()
}
