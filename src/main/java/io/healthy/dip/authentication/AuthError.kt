package io.healthy.dip.authentication

/** Why the phone number could not be sent (the phone-verification screen shows it); same order as PincodeRepository.ErrorType. */
enum class AuthError {
    NO_NETWORK_CONNECTION,
    UNKNOWN_NETWORK_ERROR,
    SERVER_ERROR,
    FATAL_SERVER_ERROR
}
