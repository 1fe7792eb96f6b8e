package unnamed

import io.healthy.dip.authentication.AuthEvent
import io.healthy.dip.authentication.AuthResultType

/** The PIN screen's state as AuthStateRunnable renders it: loader, result for the host, event to show. */
class AuthState {
    @JvmField var loading = false
    @JvmField var result: AuthResultType? = null
    @JvmField var event: AuthEvent? = null
}
