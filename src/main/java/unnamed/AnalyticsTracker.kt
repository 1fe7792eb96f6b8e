package unnamed

import org.json.JSONObject

/**
 * Where analytics events go: events with properties, timed-event marks, and super-properties.
 */
interface AnalyticsTracker : AnalyticsSink {
    fun setProperty(property: Pair<String, Any>)

    fun removeProperty(name: String)
}

interface AnalyticsSink {
    fun track(eventName: String, properties: JSONObject)

    fun mark(name: String)

    fun flush()
}
