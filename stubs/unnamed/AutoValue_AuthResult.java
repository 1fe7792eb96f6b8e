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
        private long timestamp;

        @Override
        public AuthResult build() {
            return new AutoValue_AuthResult(null, null, timestamp);
        }

        @Override
        public AuthResult.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
