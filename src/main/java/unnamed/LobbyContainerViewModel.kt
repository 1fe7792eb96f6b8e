package unnamed

/** The lobby's view model: the info state, the About screen and the health report. */
class LobbyContainerViewModel(
    val infoRepository: LobbyRepository,
    val apiClient: ApiClient,
    val preferences: Dependencies,
    val analytics: Analytics
) {
    var listener: LobbyNavigation.Listener? = null

    /** Opens the About screen from the info item, logging the click. */
    fun onInfoSelected() {
        analytics.logEvent(AnalyticsEvent.ABOUT_CLICKED, "Menu Bar")
        listener?.openAboutScreen()
    }

    /** Opens the result history; [source] says where it was asked from. */
    fun onHealthReportSelected(source: String) {
        (listener as? Listener)?.openResultHistory()
    }

    interface Listener {
        fun openResultHistory()
    }
}
