/*
 * Adds an options menu to the lobby container. The info icon follows the info repository's
 * visibility LiveData, which InfoVisibilityObserver watches for the life of the view, and the
 * health report item hands off to the view model.
 */
package io.healthy.dip.lobby_container

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import io.healthy.dip.R
import io.healthy.dip.history.ResultHistoryActivity
import unnamed.DrawableLoader
import unnamed.LobbyContainerViewModel
import unnamed.InfoVisibilityObserver

/**
 * This presents a drawer UI with a "hamburger" icon that gives users various options for navigating
 * the app.
 */
class LobbyContainerFragment : BaseLobbyContainerFragment(),
    LobbyContainerViewModel.Listener {

    override fun onCreate(payload: Bundle?) {
        super.onCreate(payload)

        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, payload: Bundle?) {
        super.onViewCreated(view, payload)

        getLobbyContainerVM().infoRepository.infoVisible().observe(viewLifecycleOwner, InfoVisibilityObserver(this))
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // A null or false visibility value both choose the off icon.
        val resId = if (getLobbyContainerVM().infoRepository.infoVisible().value == true) R.drawable.ic_info_on else R.drawable.ic_info_off
        inflater.inflate(R.menu.menu_lobby, menu)
        // Item 0 is the first entry in menu_lobby, and its icon is set from the value read above.
        menu.getItem(0).setIcon(DrawableLoader.load(resources, resId, null))
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the health report item is handled here, with "Menu Bar" as the source. Every other item
     * returns false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == R.id.action_health_report) {
            getLobbyContainerVM().onHealthReportSelected("Menu Bar")
            true
        } else false

    override fun openResultHistory() {
        // Opens result history with a fade transition.
        startActivity(Intent(activity, ResultHistoryActivity::class.java))
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
