package unnamed

import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

/**
 * The analytics tracker over Mixpanel: a mark starts a timed event that the next track of that name closes.
 */
class MixpanelTracker(private val mixpanel: MixpanelAPI) : AnalyticsTracker {
    override fun track(eventName: String, properties: JSONObject) = mixpanel.track(eventName, properties)

    override fun mark(name: String) = mixpanel.timeEvent(name)

    override fun flush() = mixpanel.flush()

    override fun setProperty(property: Pair<String, Any>) =
        mixpanel.registerSuperProperties(JSONObject().put(property.first, property.second))

    override fun removeProperty(name: String) = mixpanel.unregisterSuperProperty(name)
}
