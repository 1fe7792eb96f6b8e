/*
 * Fields only; unlike the Play services class, this is not Parcelable.
 */
package unnamed;

import android.os.IBinder;

/** Stand-in for Play services' GoogleCertificatesQuery parcelable (package-private zzo in the served jar). */
public class GoogleCertificatesQuery {
    public final String callingPackage;
    public final boolean allowTestKeys;
    public final boolean ignoreTestKeysOverride;
    public final IBinder callingCertificateBinder;
    public final boolean isChimeraPackage;

    public GoogleCertificatesQuery(String callingPackage, boolean allowTestKeys, boolean ignoreTestKeysOverride, IBinder callingCertificateBinder, boolean isChimeraPackage) {
        this.callingPackage = callingPackage;
        this.allowTestKeys = allowTestKeys;
        this.ignoreTestKeysOverride = ignoreTestKeysOverride;
        this.callingCertificateBinder = callingCertificateBinder;
        this.isChimeraPackage = isChimeraPackage;
    }
}
