package io.healthy.dip.authentication

import android.os.Parcel
import android.os.Parcelable

/** Settings handed to the sign-in screens in their arguments ("authSettings"). */
class AuthSettings {

    /** The PIN screen's layout and whether its loader gets extra vertical padding. */
    class PincodeValidationSettings(val layoutId: Int, val addVerticalPadding: Boolean) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(layoutId)
            dest.writeInt(if (addVerticalPadding) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PincodeValidationSettings> {
                override fun createFromParcel(source: Parcel) =
                    PincodeValidationSettings(source.readInt(), source.readInt() == 1)

                override fun newArray(size: Int) = arrayOfNulls<PincodeValidationSettings>(size)
            }
        }
    }
}
