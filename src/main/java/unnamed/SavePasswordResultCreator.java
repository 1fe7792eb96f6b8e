/*
 * Rebuilds a SavePasswordResult from a safe-parcel Parcel. It reads the object header to get the
 * end position, walks the field headers up to that position, keeps field id 1 as a PendingIntent
 * and skips every other field, then checks that the parcel ends exactly there.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SavePasswordResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int createParcelSize = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if the parcel holds no field with id 1, and the result is then built with a
        // null PendingIntent.
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < createParcelSize) {
            int readHeader = parcel.readInt();
            // The low 16 bits of a field header hold the field id; for example, a header of
            // 0x00080001 masks to id 1.
            if ((65535 & readHeader) != 1) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                pendingIntent = SafeParcelReader.createParcelable(parcel, readHeader, PendingIntent.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, createParcelSize);
        return new SavePasswordResult(pendingIntent);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SavePasswordResult[i];
    }
}
