package unnamed

import android.app.Activity
import android.content.Intent
import io.healthy.dip.support.SupportActivity

/** Leaves the test flow for the app's main screen; [finish] closes this screen. */
fun Activity.cancel(finish: Boolean) = CameraLauncher.launch(this, finish = finish, clearStack = true)

/** Opens the support screen; [midFlow] says the user came from within a test. */
fun Activity.openSupportCall(midFlow: Boolean) =
    startActivity(Intent(this, SupportActivity::class.java).putExtra("ExtraMidFlow", midFlow))
