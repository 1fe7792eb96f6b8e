package unnamed;

/** Stand-in for the event type EventListener.onEvent receives (origin unknown). */
public class ListenerEvent {
}
