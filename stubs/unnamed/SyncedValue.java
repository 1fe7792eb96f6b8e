package unnamed;

/** Stand-in for the library's lock-guarded value that TaskRunnable kind 9 reads and hands to a callback. */
public class SyncedValue {
    public final Object lock = new Object();
    public Object value;

    public interface Callback {
        void onValue(Object value);
    }
}
