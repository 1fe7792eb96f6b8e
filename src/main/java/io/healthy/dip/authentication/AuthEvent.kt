package io.healthy.dip.authentication

/** What the PIN screen shows after a code check: the inline error or one of its dialogs (AuthStateRunnable). */
enum class AuthEvent {
    WRONG_CODE,
    LOCKED_OUT,
    NO_CONNECTION,
    UNKNOWN_ERROR,
    SERVER_ERROR,
    UNAUTHORIZED,
    NONCE_TIMEOUT,
    SERVER_DOWN
}
