/*
 * Writes a SafeParcel object that holds only field 1, then checks that SignInRequestCreator reads
 * it into versionCode and leaves resolveAccountRequest null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInRequestCreatorTest {
    @Test
    public void readsBackWhatWasWritten() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Writing leaves the position at the end of the parcel, so it is rewound to 0 before the
        // creator reads.
        parcel.setDataPosition(0);
        SignInRequest request = (SignInRequest) new SignInRequestCreator().createFromParcel(parcel);
        assertEquals(3, request.versionCode);
        assertNull(request.resolveAccountRequest);
    }
}
