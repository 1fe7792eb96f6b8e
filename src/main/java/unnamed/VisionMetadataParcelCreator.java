/*
 * Parcelable creator that decodes a SafeParcel into five numeric fields with ids 2 to 6, where id
 * 5 is a long and the others are ints, and hands them to the zzp constructor. newArray supplies
 * typed arrays for the framework.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.vision.zzp;

/**
 * Rebuilds a zzp from a SafeParcel. Any field missing from the parcel stays zero.
 */
public final class VisionMetadataParcelCreator implements android.os.Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(android.os.Parcel parcel) {
        // The returned end position bounds the loop, so data that follows this object in the
        // parcel is not read.
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        long longField5 = 0L;
        int intField6 = 0;
        int intField4 = 0;
        int intField3 = 0;
        int intField2 = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each header select the field. No case reads id 1, so a field 1 is
            // skipped like any other unknown id.
            switch(65535 & header) {
                case 2: {
                    intField2 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    intField3 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 4: {
                    intField4 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 5: {
                    // Field 5 is read as a long and reaches the constructor as its fourth
                    // argument.
                    longField5 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 6: {
                    intField6 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    break;
                }
                default: {
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }

        // ensureAtEnd throws if the loop did not stop exactly at end, for example when the last
        // field's size ran past it.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments are passed in field id order: 2, 3, 4, 5, 6.
        return new zzp(intField2, intField3, intField4, longField5, intField6);
    }

    @Override
    public final java.lang.Object[] newArray(int size) {
        // The returned array's slots start out null.
        return new zzp[size];
    }
}
