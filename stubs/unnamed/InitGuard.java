package unnamed;

/** Stand-in for the class whose static BoundRunnable reads so that it is initialised first. */
public final class InitGuard {
    public static int value;
}
