package unnamed

/** What the buttons of each PIN-screen dialog do (AuthStateRunnable passes these to showDialog). */
abstract class PincodeDialogAction(protected val fragment: PincodeValidationFragment) : (PincodeDialog) -> Unit

/** Locked out: the user can contact support or close the dialog. */
class LockedOutAction(fragment: PincodeValidationFragment) : PincodeDialogAction(fragment) {
    override fun invoke(dialog: PincodeDialog) {
        dialog.onPositive = { PincodeValidationFragment.scheduleOnUi(fragment) }
    }
}

/** No connection, first time: closing the dialog lets the user enter the code again. */
open class NoConnectionAction(fragment: PincodeValidationFragment) : PincodeDialogAction(fragment) {
    override fun invoke(dialog: PincodeDialog) {
        dialog.onPositive = { fragment.pincodeVM.resetInput() }
    }
}

/** No connection again: retry the code or contact support. */
open class NoConnectionRetryAction(fragment: PincodeValidationFragment) : PincodeDialogAction(fragment) {
    override fun invoke(dialog: PincodeDialog) {
        dialog.onPositive = { fragment.pincodeVM.resetInput(); fragment.submitCode() }
        dialog.onNegative = { PincodeValidationFragment.scheduleOnUi(fragment) }
    }
}

/** Unknown error, first time: as with no connection, closing the dialog lets the user enter the code again. */
class UnknownErrorAction(fragment: PincodeValidationFragment) : NoConnectionAction(fragment)

/** Unknown error again: as with no connection, retry the code or contact support. */
class UnknownErrorRetryAction(fragment: PincodeValidationFragment) : NoConnectionRetryAction(fragment)

/** Unauthorized: the sign-in starts over, so the screen closes. */
open class UnauthorizedAction(fragment: PincodeValidationFragment) : PincodeDialogAction(fragment) {
    override fun invoke(dialog: PincodeDialog) {
        dialog.onPositive = { fragment.closeScreen() }
    }
}

/** The session nonce timed out: as when unauthorized, the sign-in starts over, so the screen closes. */
class NonceTimeoutAction(fragment: PincodeValidationFragment) : UnauthorizedAction(fragment)

/** The server is down: as with no connection, closing the dialog lets the user try again later. */
class ServerDownAction(fragment: PincodeValidationFragment) : NoConnectionAction(fragment)

/** A PIN-screen dialog closed without a button: the user can enter the code again. */
class AlertListener(private val fragment: PincodeValidationFragment) : () -> Unit {
    override fun invoke() = fragment.pincodeVM.resetInput()
}
