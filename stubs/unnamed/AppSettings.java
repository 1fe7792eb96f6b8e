/*
 * Immutable holder: the constructor stores each argument as given, unchecked.
 */
package unnamed;

/** Stand-in for Crashlytics' parsed settings: when they expire and what the settings JSON held. */
public final class AppSettings {
    public final long expiresAtMillis;
    public final AppInfo appInfo;
    public final FlagPair sessionData;
    public final FeatureFlags featureFlags;
    public final int settingsVersion;
    public final int cacheDuration;

    public AppSettings(long expiresAtMillis, AppInfo appInfo, FlagPair sessionData, FeatureFlags featureFlags,
                       int settingsVersion, int cacheDuration) {
        this.expiresAtMillis = expiresAtMillis;
        this.appInfo = appInfo;
        this.sessionData = sessionData;
        this.featureFlags = featureFlags;
        this.settingsVersion = settingsVersion;
        this.cacheDuration = cacheDuration;
    }
}
