/*
 * Inflates the welcome lobby layout and sets a DispatchingClickListener built on this fragment on
 * its primary button. The lobby view model's primary-click handler logs the start event and then
 * opens the instructions screen. Of the LobbyPresenter callbacks, only splashAnimation returns a
 * value; the rest do nothing.
 */
package io.healthy.dip.welcome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.healthy.dip.R
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.DispatchingClickListener
import unnamed.LobbyPresenter

/**
 * The lobby's welcome screen, shown under the lobby's app bar: its primary button starts a test (the
 * instructions screen).
 */
class WelcomeLobbyFragment : BaseWelcomeLobbyFragment(), LobbyPresenter {

    override val lobbyViewModel = object : WelcomeLobbyViewModel {
        override fun onPrimaryButtonClicked() {
            AppContainer.component.analytics().logEvent(AnalyticsEvent.WELCOME_BUTTON_START, false)
            // The target is named by a class-name string, so it must match that activity's full
            // name; a mismatch only shows when startActivity runs.
            startActivity(Intent().setClassName(requireContext(), "io.healthy.dip.instruction.InstructionsActivity"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_welcome_lobby, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.primaryButton).setOnClickListener(DispatchingClickListener(this))
    }

    override fun splashAnimation() = R.raw.lobby_splash

    override fun onReturn() = Unit

    override fun onFirstLaunch() = Unit

    override fun onSplashSkipped() = Unit
}
