package unnamed;

/** Stand-in for Play Core's asset-pack status helper (obfuscated if3). */
public final class if3 {
    /** Whether the status is final: completed (4), failed (5) or cancelled (6). */
    public static boolean C(int status) {
        return status == 4 || status == 5 || status == 6;
    }
}
