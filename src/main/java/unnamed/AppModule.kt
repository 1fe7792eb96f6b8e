package unnamed

import android.app.Application

/**
 * What the graph is built from: the running application.
 */
class AppModule(val application: Application)
