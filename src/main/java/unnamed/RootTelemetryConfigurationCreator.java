/*
 * Reads a RootTelemetryConfiguration from a SafeParcel-encoded Parcel by walking field headers up
 * to the object's end and mapping field ids 1 to 5 onto constructor arguments.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Validates the object header and returns the position where this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        boolean z = false;
        boolean z2 = false;
        int i2 = 0;
        int i3 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each header hold the field id; the reader methods use the whole
            // header to find the field's size.
            int i4 = header & 65535;
            if (i4 == 1) {
                i3 = SafeParcelReader.readInt(parcel, header);
            } else if (i4 == 2) {
                z = SafeParcelReader.readBoolean(parcel, header);
            } else if (i4 == 3) {
                z2 = SafeParcelReader.readBoolean(parcel, header);
            } else if (i4 == 4) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (i4 != 5) {
                // Unknown ids are skipped, so a parcel with extra fields still reads.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                i2 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Fields absent from the parcel keep 0 or false; arguments follow field ids 1, 2, 3, 4 and
        // 5 in order.
        return new RootTelemetryConfiguration(i3, z, z2, i, i2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new RootTelemetryConfiguration[i];
    }
}
