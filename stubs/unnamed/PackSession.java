package unnamed;

/** Stand-in for Play Core's asset-pack session state (package-private in the served jar): pack.status is the pack's status. */
public final class PackSession {
    public final Pack pack = new Pack();

    public static final class Pack {
        public int status;
    }
}
