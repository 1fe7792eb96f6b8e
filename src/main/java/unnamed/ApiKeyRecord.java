/*
 * Holds a Google Play services API key with its client id and Api, fixed once in the constructor.
 */
package unnamed;

public final class ApiKeyRecord {
    public final int clientId;
    public final com.google.android.gms.common.api.Api<?> api;
    public final com.google.android.gms.common.api.internal.ApiKey key;

    public ApiKeyRecord(com.google.android.gms.common.api.internal.ApiKey key, int clientId, com.google.android.gms.common.api.Api<?> api) {
        this.key = key;
        this.clientId = clientId;
        this.api = api;
    }
}
