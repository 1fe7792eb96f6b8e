package unnamed;

/** Stand-in for Play Core's asset-pack session state (obfuscated nf3): c.d is the pack's status. */
public final class nf3 {
    public final Pack c = new Pack();

    public static final class Pack {
        public int d;
    }
}
