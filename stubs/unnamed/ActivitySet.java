package unnamed;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Mixpanel's package-private UIThreadSet of activities: getAll gives the live ones. */
public class ActivitySet {
    private final Set<Activity> activities;

    public ActivitySet(int capacity) {
        activities = new HashSet<>(capacity);
    }

    public Set<Activity> getAll() {
        return Collections.unmodifiableSet(activities);
    }
}
