package unnamed

import io.healthy.dip.BaseDipApplication

/**
 * The app's Application, named in the manifest.
 */
class App : BaseDipApplication() {
    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    companion object {
        lateinit var instance: App
    }
}
