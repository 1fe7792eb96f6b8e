package unnamed;

import com.google.android.gms.common.internal.zat;

/** Stand-in for Play services' sign-in response parcelable (package-private zai in the served jar): a status code and a zat. */
public class zaj {
    public final int versionCode;
    public final zat response;

    public zaj(int versionCode, zat response) {
        this.versionCode = versionCode;
        this.response = response;
    }
}
