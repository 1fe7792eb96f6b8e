/*
 * Writes a SafeParcel object with fields 2, 3, 5 and 6, then checks that
 * VisionMetadataParcelCreator reads them into zzp's width, height, zzar and rotation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.vision.zzp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisionMetadataParcelCreatorTest {
    @Test
    public void readsBackWhatWasWritten() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 640);
        SafeParcelWriter.writeInt(parcel, 3, 480);
        SafeParcelWriter.writeLong(parcel, 5, 1234L);
        SafeParcelWriter.writeInt(parcel, 6, 90);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Writing leaves the position at the end of the parcel, so it is rewound to 0 before the
        // creator reads.
        parcel.setDataPosition(0);
        zzp metadata = (zzp) new VisionMetadataParcelCreator().createFromParcel(parcel);
        assertEquals(640, metadata.width);
        assertEquals(480, metadata.height);
        // None of the fields written fills id, so it stays 0.
        assertEquals(0, metadata.id);
        assertEquals(1234L, metadata.zzar);
        assertEquals(90, metadata.rotation);
    }
}
