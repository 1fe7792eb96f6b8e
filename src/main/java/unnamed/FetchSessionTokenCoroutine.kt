package unnamed

/**
 * Suspend block run by [PincodeViewModel.authenticate]: asks the
 * authentication repository for a session token with the stored phone number and pincode.
 */
fun PincodeViewModel.getSessionTokenBlock(): suspend () -> Any? = {
    repository.getSessionToken(phoneNumber, pincode)
}
