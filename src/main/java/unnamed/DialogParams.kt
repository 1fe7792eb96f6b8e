/*
 * Fixed dialog setups: each subclass passes string resource ids for its title, message and button
 * texts, and holds no further state.
 */
package unnamed

import io.healthy.dip.R

/** What a PincodeDialog shows: title, message and its buttons' texts (0 = no such button). */
sealed class DialogParams(val title: Int, val message: Int, val positive: Int, val negative: Int = 0) {
    /**
     * Here contact support is the positive button and OK the negative one.
     */
    class LockedOut : DialogParams(R.string.pin_locked_out_title, R.string.pin_locked_out_message, R.string.pin_contact_support, R.string.pin_ok)
    /**
     * Negative stays at its default 0, so only the OK button shows.
     */
    class NoConnection : DialogParams(R.string.pin_no_connection_title, R.string.pin_no_connection_message, R.string.pin_ok)
    /**
     * Same text as NoConnection, but retry replaces OK and contact support becomes a second
     * button.
     */
    class NoConnectionRetry : DialogParams(R.string.pin_no_connection_title, R.string.pin_no_connection_message, R.string.pin_retry, R.string.pin_contact_support)
    class UnknownError : DialogParams(R.string.pin_unknown_error_title, R.string.pin_unknown_error_message, R.string.pin_ok)
    class UnknownErrorRetry : DialogParams(R.string.pin_unknown_error_title, R.string.pin_unknown_error_message, R.string.pin_retry, R.string.pin_contact_support)
    class Unauthorized : DialogParams(R.string.pin_unauthorized_title, R.string.pin_unauthorized_message, R.string.pin_ok)
    class NonceTimeout : DialogParams(R.string.pin_nonce_timeout_title, R.string.pin_nonce_timeout_message, R.string.pin_ok)
    class ServerDown : DialogParams(R.string.pin_server_down_title, R.string.pin_server_down_message, R.string.pin_ok)
    /**
     * Both buttons are set: confirm as positive, back as negative.
     */
    class CancelTest : DialogParams(R.string.cancel_test_title, R.string.cancel_test_message, R.string.cancel_test_confirm, R.string.cancel_test_back)
}
