package unnamed;

/** Stand-in for Firebase's EventHandler (not served here), TaskRunnable kind 16. */
public interface EventHandler {
    void handle(EventPayload event);
}
