package unnamed;

/** Stand-in for Crashlytics' settings FeaturesSettingsData: the "features" object of the settings JSON. */
public final class FeatureFlags {
    public final boolean collectReports;

    public FeatureFlags(boolean collectReports) {
        this.collectReports = collectReports;
    }
}
