/*
 * Parcelable creator that reads a SafeParcel-encoded object field by field. It passes the decoded
 * string, three flags and binder to the GoogleCertificatesQuery constructor, and newArray makes
 * typed arrays for the framework.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a GoogleCertificatesQuery from a SafeParcel. Fields may arrive in any order and any may be absent; an
 * absent string or binder stays null and an absent flag stays false.
 */
public final class GoogleCertificatesQueryCreator implements android.os.Parcelable.Creator {
    @Override
    public final java.lang.Object createFromParcel(android.os.Parcel parcel) {
        // validateObjectHeader reads the object header and returns the parcel position where this
        // object's data ends. The loop reads only up to that position.
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        android.os.IBinder binder = null;
        String string = null;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag5 = false;
        while(parcel.dataPosition() < end) {
            // Each field starts with an int header whose low 16 bits are the field id. The whole
            // header is passed to the SafeParcelReader calls so they can read the value that
            // follows.
            int header = parcel.readInt();
            switch(65535 & header) {
                case 1: {
                    string = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 2: {
                    flag2 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 3: {
                    flag3 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 4: {
                    binder = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readIBinder(parcel, header);
                    break;
                }
                case 5: {
                    flag5 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                    // still decodes. If an id appears twice, the later value overwrites the
                    // earlier one.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // ensureAtEnd throws if reading did not stop exactly at end, so a misaligned parcel fails
        // instead of producing a query.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // The binder, read from field 4, goes fourth, after the flags from fields 2 and 3 and
        // before the flag from field 5.
        return new GoogleCertificatesQuery(string, flag2, flag3, binder, flag5);
    }

    @Override
    public final java.lang.Object[] newArray(int size) {
        return new GoogleCertificatesQuery[size];
    }
}
