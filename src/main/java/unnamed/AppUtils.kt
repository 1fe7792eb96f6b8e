package unnamed

import android.content.Context
import android.os.BatteryManager

/**
 * Facts about the device the app runs on.
 */
class AppUtils(
    private val context: Context,
    /** The id the backend knows this device by. */
    val deviceUdid: Lazy<String>,
) {
    fun getBatteryLevel(): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
}
