package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import io.healthy.dip.R
import io.healthy.dip.authentication.AuthCoordinatorFragment
import io.healthy.dip.authentication.AuthSettings
import io.healthy.dip.lobby_container.LobbyContainerFragment
import io.healthy.dip.onboarding.OnboardingFragment
import io.healthy.dip.welcome.WelcomeLobbyFragment
import unnamed.NavigationContract.FragmentNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Picks the opening step the user is on (onboarding on a first launch, then sign-in, then the lobby)
 * and asks the navigator to show that step's screen. A signed-in user's order is prepared then (flow initialisation).
 */
class OpeningViewModel(
    private val openingRepository: OpeningRepository,
    private val flowInitialization: FlowInitializationManager = AppContainer.component.flowInitializationProvider.get()
) {

    enum class Step { ONBOARDING, SIGN_IN, LOBBY }

    var navigator: FragmentNavigator? = null

    val step: Step
        get() = when {
            !openingRepository.isOnboardingDone -> Step.ONBOARDING
            !openingRepository.isSignedIn -> Step.SIGN_IN
            else -> Step.LOBBY
        }

    fun start() {
        screenFor(step)?.let { navigator?.showFragment(it) }
        if (step == Step.LOBBY) {
            CoroutineScope(AppContainer.component.dispatcherProvider.get().main).launch { flowInitialization.initializeFlow() }
        }
    }

    fun onOnboardingDone() {
        openingRepository.setOnboardingDone()
        start()
    }

    /** The sub-lobby screen the lobby shows under its app bar. */
    fun lobbyFragment(): Fragment = WelcomeLobbyFragment()

    private fun screenFor(step: Step): Fragment? = when (step) {
        Step.ONBOARDING -> OnboardingFragment()
        Step.SIGN_IN -> AuthCoordinatorFragment().apply {
            arguments = bundleOf("authSettings" to AuthSettings.PincodeValidationSettings(R.layout.fragment_pincode_validation, false))
        }
        Step.LOBBY -> LobbyContainerFragment()
    }
}
