package io.healthy.dip;

/** Build facts that Gradle would generate; this Maven build has the one build type. */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
