package unnamed

/**
 * Toolbar navigation: a toolbar's navigation click (DispatchingClickListener kind 17) goes to its context's Host.
 */
class ToolbarDelegate {
    interface Host {
        fun onToolbarNavigationClick()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
