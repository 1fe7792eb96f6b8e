package unnamed;

/**
 * The fields are final and set once by the constructor, with no validation.
 */
public final class ApiKeyRecord {
    public final int clientId;
    public final com.google.android.gms.common.api.b<?> api;
    public final com.google.android.gms.common.api.internal.d key;

    public ApiKeyRecord(com.google.android.gms.common.api.internal.d key, int clientId, com.google.android.gms.common.api.b<?> api) {
        this.key = key;
        this.clientId = clientId;
        this.api = api;
    }
}
