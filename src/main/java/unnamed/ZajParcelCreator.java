package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zaj;

public final class ZajParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zaj[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // end marks where this object's data stops; headers are read until that position.
        int end = SafeParcelReader.w(source);
        // If a field is absent, n stays 0 and the zat stays null.
        zat result2 = null;
        int n = 0;
        while (source.dataPosition() < end) {
            int read = source.readInt();
            // The low 16 bits of each header give the field id: 1 is n and 2 is the zat. Other ids
            // are skipped.
            int positionAsAnInt = 0xFFFF & read;
            if (positionAsAnInt != 1) {
                if (positionAsAnInt != 2) {
                    SafeParcelReader.v(source, read);
                } else {
                    result2 = SafeParcelReader.createParcelable(source, read, zat.CREATOR);
                }
            } else {
                n = SafeParcelReader.s(source, read);
            }
        }
        SafeParcelReader.n(source, end);
        return new zaj(n, result2);
    }
}
