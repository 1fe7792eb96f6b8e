package unnamed

/** Makes the coroutine dispatchers a screen's view model runs its server calls on. */
object ClientFactory {
    @JvmStatic
    fun create(@Suppress("UNUSED_PARAMETER") module: Any?) = DispatcherProvider()
}
