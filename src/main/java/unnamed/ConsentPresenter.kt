/*
 * Hosts the phone-verification form over a ConsentState built in onCreate from AppContainer's
 * providers. Taps feed submit, the state calls back into render, and render redraws the button and
 * the error from the state's fields. The state points at this fragment only from the end of
 * onCreateView until onDestroyView, and its work is cancelled in onDestroy.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import io.healthy.dip.R
import io.healthy.dip.authentication.AuthError
import io.healthy.shared.views.StyledTextView

/**
 * The phone-verification screen: the phone number is sent for an SMS code, and the links open the consent form and
 * the terms. Its back button (DispatchingClickListener kind 4) logs the click and tells the parent fragment to
 * dismiss it; a sent code tells the parent to go on ([ViewCallbacks.onLoad]).
 */
open class ConsentPresenter : Fragment() {
    lateinit var viewModel: ConsentState
    private lateinit var sendButton: Button
    private lateinit var errorView: StyledTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = AppContainer.component
        viewModel = ConsentState(
            component.modelProvider.get(),
            component.analyticsProvider.get(),
            component.authServiceProvider.get(),
            component.dispatcherProvider.get()
        )
        // Null when the parent fragment does not implement ConsentListener.
        viewModel.listener = parentFragment as? ConsentListener
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_phone_verification, container, false)
        val phoneNumber: EditText = view.findViewById(R.id.et_phone_number)
        sendButton = view.findViewById(R.id.button_send_number)
        // Surrounding spaces are trimmed before the number is sent.
        sendButton.setOnClickListener { viewModel.submit(phoneNumber.text.toString().trim()) }
        errorView = view.findViewById(R.id.tv_phone_error)
        val consentForm: StyledTextView = view.findViewById(R.id.tv_consent_form)
        consentForm.setOnClickListener { ConsentFormAction(this, consentForm).invoke() }
        val terms: StyledTextView = view.findViewById(R.id.tv_terms)
        terms.setOnClickListener { TermsLinkAction(this, terms).invoke() }
        view.findViewById<View>(R.id.button_back).setOnClickListener(DispatchingClickListener(this))
        // Set last, so render can only run once sendButton and errorView are assigned.
        viewModel.view = this
        return view
    }

    override fun onDestroyView() {
        viewModel.view = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        viewModel.cancel()
        super.onDestroy()
    }

    fun render() {
        // Disabled while a request is in flight, so a second tap cannot start another.
        sendButton.isEnabled = !viewModel.submitting
        errorView.visibility = if (viewModel.error == null) View.GONE else View.VISIBLE
        // The text is set even while the view is hidden. A null error or any unlisted kind falls
        // to the unknown-error message, and FATAL_SERVER_ERROR is shown as an invalid number.
        errorView.setText(
            when (viewModel.error) {
                AuthError.NO_NETWORK_CONNECTION -> R.string.pin_no_connection_message
                AuthError.FATAL_SERVER_ERROR -> R.string.phone_invalid_number
                else -> R.string.pin_unknown_error_message
            }
        )
        // onLoad runs on every render while success is true, and only if the parent implements
        // ViewCallbacks.
        if (viewModel.success) {
            (parentFragment as? ViewCallbacks)?.onLoad()
        }
    }

    companion object
}
