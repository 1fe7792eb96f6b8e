package unnamed;

/** Stand-in for Firebase's UserAgentPublisher (firebase-common is not served here): getUserAgent gives the user-agent string. */
public interface UserAgentPublisher {
    String getUserAgent();
}
