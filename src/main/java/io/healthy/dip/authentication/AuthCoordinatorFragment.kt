package io.healthy.dip.authentication

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.web.WebActivity
import io.healthy.urine.model.reducers.Actions
import unnamed.AppContainer
import unnamed.ConsentListener
import unnamed.ConsentPresenter
import unnamed.PincodeValidationFragment
import unnamed.ViewCallbacks

/**
 * The sign-in step of the opening (the "Coordinator" its screens call through ViewCallbacks): the phone number first,
 * then, once a code was sent to it, the PIN screen with this fragment's "authSettings". When the PIN screen closes,
 * a signed-in user goes on through the opening; otherwise the sign-in starts over from the phone number.
 */
class AuthCoordinatorFragment : Fragment(R.layout.fragment_auth), ViewCallbacks, ConsentListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) showStep()
    }

    private fun showStep() {
        val phoneNumber = AppContainer.component.modelProvider.get().state.authState.phoneNumber
        val screen = if (phoneNumber.isNullOrEmpty()) ConsentPresenter() else PincodeValidationFragment().also { it.arguments = arguments }
        childFragmentManager.beginTransaction().replace(R.id.authContainer, screen).commit()
    }

    override fun onLoad() = showStep()

    override fun onCancel() {
        val component = AppContainer.component
        if (component.sessionStoreProvider.get().isSignedIn) {
            (activity as? OpeningActivity)?.openingViewModel?.start()
        } else {
            component.modelProvider.get().dispatch(Actions.CleanAuthState)
            showStep()
        }
    }

    override fun onDismiss() {
        activity?.onBackPressed()
    }

    // The PIN screen shows its own loader.
    override fun setLoading(loading: Boolean) {}

    override fun openLink(url: String, title: String) = WebActivity.start(requireActivity(), url, title)
}
