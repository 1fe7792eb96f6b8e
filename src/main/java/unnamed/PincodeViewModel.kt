/*
 * onCodeChanged starts the check once the code is full, and the outcome reaches onAuthResult,
 * which stores it and closes the screen on success. authenticate goes through up to three calls:
 * validate the code, get the session token, and, only on NotFound, create a patient. Each model
 * write is switched to the main dispatcher. The resulting event is held both in state.event and in
 * errorState, and resetInput clears both.
 */
package unnamed

import io.healthy.dip.authentication.AuthEvent
import io.healthy.dip.authentication.PincodeRepository
import io.healthy.urine.core.NetworkService.ApiResult
import io.healthy.urine.core.CreatePatientResponse
import io.healthy.urine.core.GetSessionTokenResponse
import io.healthy.urine.model.Model
import io.healthy.urine.model.reducers.Actions
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * The PIN screen's logic: a full code is checked on the server, the session nonce then gets the session token
 * (or a new patient), which goes into the state; failures become the AuthEvent the screen shows.
 */
class PincodeViewModel(
    private val model: Model,
    @JvmField val dispatcher: DispatcherProvider,
    @JvmField val repository: PincodeRepository,
    @JvmField val analytics: Analytics
) {
    /**
     * state.loading keeps a second check from starting while one is running.
     */
    @JvmField val state = AuthState()
    @JvmField var job = Job()
    var view: PincodeValidationView? = null
    val errorState = MutableStateFlow<AuthEvent?>(null)
    /**
     * The latest text entered; authenticate reads it.
     */
    var pincode = ""

    /**
     * Empty when the model holds no phone number.
     */
    val phoneNumber: String get() = model.state.authState.phoneNumber ?: ""
    val isLoading: Boolean get() = state.loading
    val authEvent: AuthEvent? get() = state.event

    fun onCodeChanged(code: String) {
        pincode = code
        // With CODE_LENGTH 6, five digits start nothing, and the sixth starts one check. Further
        // changes while loading only update pincode.
        if (code.length == CODE_LENGTH && !state.loading) {
            state.loading = true
            view?.showLoader()
            AuthLaunchAction(this).invoke()
        }
    }

    /**
     * Clears the event in both places so an error is not shown again; the loading flag is left as
     * it is.
     */
    fun resetInput() {
        pincode = ""
        state.event = null
        errorState.value = null
    }

    fun cancel() {
        // A cancelled Job cannot be reused, so a fresh one replaces it. Clearing loading lets the
        // next full code start a check.
        job.cancel()
        job = Job()
        state.loading = false
    }

    /** Runs on the IO dispatcher (AuthLaunchBlock), the state changes on main; null means the user is signed in. */
    suspend fun authenticate(): AuthEvent? {
        val validation = repository.validateCode(phoneNumber, pincode)
        if (validation !is ApiResult.Success) return eventFor(validation)
        // The session nonce is put in the model before the token request.
        withContext(dispatcher.main) { model.dispatch(Actions.UpdateSessionNonce(validation.value.sessionNonce)) }
        val token = getSessionTokenBlock()() as ApiResult<*>
        if (token is ApiResult.Success<*>) {
            val response = token.value as GetSessionTokenResponse
            withContext(dispatcher.main) { model.dispatchAndSave(Actions.UserAuthenticated(response.sessionToken, response.patientId)) }
            return null
        }
        // NotFound is the only failure that goes on to creating a patient.
        if (token !is ApiResult.NotFound) return eventFor(token)
        val created = userCreationRequest(this)()
        if (created !is ApiResult.Success<CreatePatientResponse>) return eventFor(created)
        withContext(dispatcher.main) {
            model.dispatchAndSave(Actions.UserAuthenticatedWithAnonymousSignUp(created.value.accessToken, created.value.patientId))
        }
        return null
    }

    /** Back on the main thread (AuthLaunchCallback). */
    fun onAuthResult(event: AuthEvent?) {
        state.loading = false
        state.event = event
        errorState.value = event
        // showLoader is called again after loading is cleared, so the loader can follow isLoading.
        view?.showLoader()
        // The screen closes only on success; an event leaves it open so the error can be shown.
        if (event == null) view?.closeScreen()
    }

    /**
     * Any other result, Success included, becomes UNKNOWN_ERROR.
     */
    private fun eventFor(result: ApiResult<*>): AuthEvent = when (result) {
        is ApiResult.BadRequest -> AuthEvent.WRONG_CODE
        is ApiResult.Forbidden -> AuthEvent.LOCKED_OUT
        is ApiResult.Unauthorized -> AuthEvent.UNAUTHORIZED
        is ApiResult.SessionExpired -> AuthEvent.NONCE_TIMEOUT
        is ApiResult.NetworkError -> AuthEvent.NO_CONNECTION
        is ApiResult.UnexpectedStatus -> AuthEvent.SERVER_DOWN
        is ApiResult.ParseError -> AuthEvent.SERVER_ERROR
        else -> AuthEvent.UNKNOWN_ERROR
    }

    companion object {
        /**
         * The number of characters that starts a check.
         */
        const val CODE_LENGTH = 6
    }
}
