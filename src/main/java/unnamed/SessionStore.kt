package unnamed

import io.healthy.urine.model.Model

/**
 * The user's sign-in session: the session token kept in the state.
 */
class SessionStore(private val model: Model) {
    val sessionToken: String? get() = model.state.clientState.sessionToken

    val isSignedIn: Boolean get() = !sessionToken.isNullOrEmpty()
}
