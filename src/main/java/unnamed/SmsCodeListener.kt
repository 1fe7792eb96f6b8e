package unnamed

import io.healthy.dip.receivers.SmsBroadcastReceiver

/** Puts the code read from an SMS into the PIN screen's code input. */
class SmsCodeListener(private val fragment: PincodeValidationFragment) : SmsBroadcastReceiver.Listener {
    override fun onCodeReceived(code: String) = fragment.codeInputView.setCode(code)
}
