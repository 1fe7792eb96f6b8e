/*
 * Writes a SafeParcel object by hand and checks what GoogleCertificatesQueryCreator reads back
 * from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleCertificatesQueryCreatorTest {
    @Test
    public void readsBackWhatWasWritten() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves the header, and finishObjectHeader later fills in the
        // object's length.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "io.healthy.dip", false);
        SafeParcelWriter.writeBoolean(parcel, 2, true);
        // Field 9 carries an int that no assertion reads. It is written between fields 2 and 5, so
        // the creator must get past it to read field 5.
        SafeParcelWriter.writeInt(parcel, 9, 7);
        SafeParcelWriter.writeBoolean(parcel, 5, true);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // The parcel is rewound so the creator reads from the header.
        parcel.setDataPosition(0);
        GoogleCertificatesQuery query = (GoogleCertificatesQuery) new GoogleCertificatesQueryCreator().createFromParcel(parcel);
        assertEquals("io.healthy.dip", query.callingPackage);
        assertTrue(query.allowTestKeys);
        // ignoreTestKeysOverride was never written, so it keeps its false default.
        assertFalse(query.ignoreTestKeysOverride);
        assertTrue(query.isChimeraPackage);
    }
}
