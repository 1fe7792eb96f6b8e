package unnamed;

/** Stand-in for the class AutoValue would generate for AuthResult (no annotation processor here). */
final class AutoValue_AuthResult extends AuthResult {
    private final AuthStatus status;
    private final String message;
    private final long timestamp;

    AutoValue_AuthResult(AuthStatus status, String message, long timestamp) {
        this.status = status;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override
    public AuthStatus getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    static final class Builder extends AuthResult.Builder {
        private AuthStatus status;
        private String message;
        private long timestamp;

        @Override
        public AuthResult build() {
            // An unset timestamp stays 0 here, unlike AutoValue, which reports it missing. The
            // stub also adds no null checks, equals, hashCode or toString.
            if (status == null || message == null) {
                throw new IllegalStateException("Missing required properties:" + (status == null ? " status" : "") + (message == null ? " message" : ""));
            }
            return new AutoValue_AuthResult(status, message, timestamp);
        }

        @Override
        public AuthResult.Builder setStatus(AuthStatus status) {
            this.status = status;
            return this;
        }

        @Override
        public AuthResult.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public AuthResult.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
