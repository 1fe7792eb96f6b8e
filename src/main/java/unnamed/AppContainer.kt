package unnamed

/**
 * Holds the app's dependency graph, built when the app starts.
 */
object AppContainer {
    @JvmStatic
    lateinit var component: AppComponent
}
