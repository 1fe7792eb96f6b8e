/*
 * Immutable result holding a status, a message and a timestamp. AutoValue generates the subclass
 * that stores them and supplies equals, hashCode and toString; callers get a builder from
 * builder(), set the values and call build().
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AuthResult {
    public static enum AuthStatus {
        OK,
        BAD_CONFIG,
        AUTH_ERROR;

    }

    public abstract AuthStatus getStatus();

    public abstract String getMessage();

    public abstract long getTimestamp();

    public AuthResult() {
        super();
    }

    public static Builder builder() {
        AutoValue_AuthResult.Builder builder = new AutoValue_AuthResult.Builder();
        // Timestamp is preset to 0, so callers may leave it unset. Status and message have no
        // default, so build() throws if either is missing.
        builder.setTimestamp(0L);
        return builder;
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract AuthResult build();

        public abstract Builder setTimestamp(long timestamp);

        public abstract Builder setStatus(AuthStatus status);

        public abstract Builder setMessage(String message);
    }
}
