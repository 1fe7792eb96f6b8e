package io.healthy.dip.authentication

/** How a sign-in ended, for the screen hosting the PIN screen: ordinal 1 stops its loading, 2 starts it. */
enum class AuthResultType {
    SIGNED_IN,
    FAILED,
    USER_CREATION
}
