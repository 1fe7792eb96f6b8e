package unnamed;

/** Stand-in for Play Core's asset-pack session-store callable (obfuscated rf3): a() runs it. */
public interface rf3 {
    Object a();
}
