/*
 * Sends analytics events and user properties to an AnalyticsTracker delegate. logEvent pairs each
 * of an event's labels with the value at the same position, adds the local time and battery level,
 * tracks the result under the event's action name plus an optional suffix, and flushes on request.
 * Its overloads and the $default helper fill in flush and suffix. addProperty, logOrder and
 * logPartner set or remove properties on the delegate, and sink exposes the same delegate through
 * the AnalyticsSink interface.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Analytics {
    /**
     * Settable at any time and read on every logEvent; while it is null the battery property is
     * sent as "0%".
     */
    public AppUtils appUtils;
    public final AnalyticsTracker delegate;
    public final AnalyticsSink sink;

    public Analytics(AnalyticsTracker delegate) {
        this.delegate = delegate;

        // Forwards each call to the delegate, after a null check on event and mark names.
        this.sink = new AnalyticsSink() {
            @Override
            public void track(String eventName, JSONObject properties) {
                Intrinsics.checkNotNullParameter(eventName, "name");
                Analytics.this.delegate.track(eventName, properties);
            }

            @Override
            public void mark(String name) {
                Intrinsics.checkNotNullParameter(name, "name");
                Analytics.this.delegate.mark(name);
            }

            @Override
            public void flush() {
                Analytics.this.delegate.flush();
            }
        };
    }


    /**
     * Bit 4 of mask resets flush to false and bit 8 resets suffix to null; other bits are ignored.
     * For example, mask 12 gives the same call as logEvent(event, objects).
     */
    public static void logEvent$default(Analytics analytics, AnalyticsEvent event, Object[] objects, boolean flush, String suffix, int mask) {
        if ((mask & 4) != 0) {
            flush = false;
        }
        if ((mask & 8) != 0) {
            suffix = null;
        }
        analytics.logEvent(event, objects, flush, suffix);
    }

    public final void addProperty(String name, Object value) {
        // Only a non-empty String or a positive Long is set; null, an Integer, an empty string or
        // a Long of zero or less removes the property instead.
        if ((value instanceof String && ((String) value).length() > 0) || ((value instanceof Long) && ((Number) value).longValue() > 0)) {
            delegate.setProperty(new Pair<>(name, value));
        } else {
            delegate.removeProperty(name);
        }
    }

    public final void logEvent(AnalyticsEvent analyticsEvent, Object[] objects, boolean flush, String suffix) {
        try {
            boolean sizesMatch = false;
            Intrinsics.checkNotNullParameter(analyticsEvent, "event");
            Intrinsics.checkNotNullParameter(objects, "objects");
            AnalyticsTracker delegate = this.delegate;
            // A null suffix is passed on as an empty string.
            String eventName = ErrorMessagesKt.withSuffix(analyticsEvent.action, suffix == null ? "" : suffix);
            Object[] values = Arrays.copyOf(objects, objects.length);

            String[] labels = analyticsEvent.labels;
            // Labels and values must have equal length: an event with 2 labels given 3 values
            // throws IllegalStateException, and nothing is tracked.
            if (labels.length == values.length) {
                sizesMatch = true;
            }
            if (!sizesMatch) {
                throw new IllegalStateException(("Error logging analytics event: " + analyticsEvent + ", with properties: " + values).toString());
            }

            JSONObject properties = new JSONObject();
            String[] eventTags = analyticsEvent.labels;
            int index = 0;
            // Label i takes values[i], so values must follow the order of event.labels; org.json's
            // put drops a key whose value is null.
            for (String tag : eventTags) {
                int next = index + 1;
                properties.put(tag, values[index]);
                index = next;
            }

            // 12-hour clock with no AM/PM marker, so 14:05 is sent as "02:05".
            properties.put("Local Time", new SimpleDateFormat("hh:mm", Locale.US).format(Calendar.getInstance().getTime()));
            AppUtils appUtils = this.appUtils;
            // A level of 57 is sent as "57%".
            properties.put("Battery Level", (appUtils == null ? 0 : appUtils.getBatteryLevel()) + "%");
            delegate.track(eventName, properties);
            if (flush) {
                delegate.flush();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Starts timing the event; its end is logged by endTimedEvent with the time taken. */
    public final void startTimedEvent(AnalyticsEvent event, Object properties) {
        // Records a mark under the event's action name only.
        delegate.mark(event.action);
    }

    public final void endTimedEvent(AnalyticsEvent event) {
        // An all-null array of the label count passes the size check; because put drops null
        // values, only Local Time and Battery Level are sent.
        logEvent(event, new Object[event.labels.length], false, null);
    }

    /** The analysis screen's form: the values and whether to send at once, with no suffix. */
    public final void logEvent(AnalyticsEvent analyticsEvent, Object[] objects, boolean flush) {
        logEvent(analyticsEvent, objects, flush, null);
    }

    public final void logEvent(AnalyticsEvent analyticsEvent, Object... objects) {
        // Varargs form: never flushes and uses no suffix.
        logEvent(analyticsEvent, objects, false, null);
    }

    public final void logOrder(String orderId, String partnerOrderId, long expiration) {
        // Each value goes through addProperty, so an empty ID or an expiration of zero or less
        // removes that property.
        addProperty("Order ID", orderId);
        addProperty("Partner Order ID", partnerOrderId);
        addProperty("Order Expiration", expiration);
    }

    public final void logPartner(String partnerName) {
        Intrinsics.checkNotNullParameter(partnerName, "partnerName");
        // An empty name leaves any existing Partner property in place, whereas addProperty would
        // remove it.
        if (partnerName.length() == 0) {
            return;
        }
        delegate.setProperty(new Pair<>("Partner", partnerName));
    }

    public final void logEventLabel(AnalyticsEvent event, String suffix) {
        String suffixOrEmpty;
        Intrinsics.checkNotNullParameter(event, "event");
        if (suffix == null) {
            suffixOrEmpty = "";
        } else {
            suffixOrEmpty = suffix;
        }
        // With a null suffix the mark is the action name alone.
        this.delegate.mark(event.action + suffixOrEmpty);
    }

    public static void logEventLabel$default(Analytics analytics, AnalyticsEvent event, String suffix, int mask) {
        // Ignores mask and suffix and always marks the bare action name.
        analytics.logEventLabel(event, null);
    }

    // Rethrows checked exceptions (such as those from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the method never
        // returns normally.
        throw (T) thrown;
    }
}
