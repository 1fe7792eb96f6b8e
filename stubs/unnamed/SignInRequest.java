package unnamed;

import com.google.android.gms.common.internal.zat;

/** Stand-in for Play services' sign-in request parcelable (package-private zai in the served jar): a version code and the resolve-account request (zat). */
public class SignInRequest {
    public final int versionCode;
    public final zat resolveAccountRequest;

    public SignInRequest(int versionCode, zat resolveAccountRequest) {
        this.versionCode = versionCode;
        this.resolveAccountRequest = resolveAccountRequest;
    }
}
