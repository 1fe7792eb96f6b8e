package unnamed

/**
 * Suspend block run by [PincodeValidationViewModelImpl.getSessionToken]: asks the
 * authentication repository for a session token with the stored user id and pincode.
 */
fun PincodeValidationViewModelImpl.getSessionTokenBlock(): suspend () -> Any? = {
    authenticationRepository.getSessionToken(userId, pincode)
}
