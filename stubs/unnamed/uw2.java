package unnamed;

/** Stand-in for Firebase's UserAgentPublisher (obfuscated uw2): a() gives the user-agent string. */
public interface uw2 {
    String a();
}
