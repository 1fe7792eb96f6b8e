/*
 * Lists init and four typed flag reads, each with a default.
 */
package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in for Play services' IFlagProvider: the calls FlagProviderStub dispatches. */
public interface FlagProvider {
    void init(IObjectWrapper context);

    boolean getBooleanFlagValue(String key, boolean defaultValue, int source);

    int getIntFlagValue(String key, int defaultValue, int source);

    long getLongFlagValue(String key, long defaultValue, int source);

    String getStringFlagValue(String key, String defaultValue, int source);
}
