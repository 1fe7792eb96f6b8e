/*
 * Rebuilds a SignInRequest from a Parcel in the safe-parcel layout. Field 1 is read as an int and
 * field 2 as a nested zat parcelable; any other field id is skipped. A field absent from the
 * parcel keeps its default of 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;

public final class SignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Typed as SignInRequest[] so the array can hold the objects createFromParcel returns.
        return new SignInRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Returns the position where this object's data ends, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(source);
        zat result2 = null;
        int n = 0;
        while (source.dataPosition() < end) {
            int read = source.readInt();
            // The low 16 bits of the header word hold the field id; the whole word is passed on so
            // the reader can find the field's length.
            int positionAsAnInt = 0xFFFF & read;
            if (positionAsAnInt != 1) {
                if (positionAsAnInt != 2) {
                    SafeParcelReader.skipUnknownField(source, read);
                } else {
                    result2 = SafeParcelReader.createParcelable(source, read, zat.CREATOR);
                }
            } else {
                n = SafeParcelReader.readInt(source, read);
            }
        }
        // Throws if reading ran past the end position given by the header.
        SafeParcelReader.ensureAtEnd(source, end);
        return new SignInRequest(n, result2);
    }
}
