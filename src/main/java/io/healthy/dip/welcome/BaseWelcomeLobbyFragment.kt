package io.healthy.dip.welcome

import androidx.fragment.app.Fragment

/**
 * Base of the lobby's welcome screens: the primary button (DispatchingClickListener kind 16) goes to the screen's
 * lobby view model.
 */
abstract class BaseWelcomeLobbyFragment : Fragment() {
    abstract val lobbyViewModel: WelcomeLobbyViewModel

    interface WelcomeLobbyViewModel {
        fun onPrimaryButtonClicked()
    }

    companion object
}
