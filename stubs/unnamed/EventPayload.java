package unnamed;

/** Stand-in for Firebase's Event (not served here), TaskRunnable kind 16. */
public class EventPayload {
    public final Object payload;

    public EventPayload(Object payload) {
        this.payload = payload;
    }
}
