package unnamed

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import org.json.JSONObject

/**
 * Facts about the device the app runs on.
 */
class AppUtils(
    val context: Context,
    /** The id the backend knows this device by. */
    @JvmField val deviceUdid: Lazy<String>,
) {
    /** Whether the lobby opens without its splash animation. */
    val skipSplash = kotlinx.coroutines.flow.MutableStateFlow(false)

    fun getBatteryLevel(): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    val osVersion: String get() = Build.VERSION.RELEASE

    /** The app and device facts a support mail carries, as a JSON object. */
    fun getAppInfo(): String = JSONObject()
        .put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        .put("osVersion", Build.VERSION.RELEASE)
        .put("device", Build.MANUFACTURER + " " + Build.MODEL)
        .put("deviceId", deviceUdid.value)
        .toString()

    /** The JSON asset [name] (without its .json), as text. */
    fun loadJson(name: String): String = context.assets.open("$name.json").bufferedReader().use { it.readText() }
}
