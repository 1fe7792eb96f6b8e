package unnamed

/** What the lobby's view model asks its screen to open. */
interface LobbyNavigation {
    interface Listener {
        fun openAboutScreen()

        fun openWebPage(url: String, title: String)

        fun onLobbyOpened()
    }
}

/** The sub-lobby screen shown under the lobby's app bar: its splash and what it does on each start. */
interface LobbyPresenter {
    fun splashAnimation(): Int

    fun onReturn()

    fun onFirstLaunch()

    fun onSplashSkipped()
}
