package unnamed

import io.healthy.dip.authentication.AuthEvent

/** Hands the sign-in result of AuthLaunchBlock back to the view model on the main thread. */
class AuthLaunchCallback(private val viewModel: PincodeViewModel) : (Any?) -> Unit {
    override fun invoke(result: Any?) = viewModel.onAuthResult(result as AuthEvent?)
}
