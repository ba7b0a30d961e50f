/*
 * Describes the search modes the audience picker is opened with, as a parcelable sealed hierarchy
 * so that a list of them fits in the picker's argument Bundle.
 */
package app.audience

import android.os.Parcel
import android.os.Parcelable

sealed class AudiencePickerOption : Parcelable {
    object Everyone : AudiencePickerOption() {
        override fun describeContents(): Int = 0

        /**
         * Writes one placeholder int, which createFromParcel reads back to keep the parcel in
         * step. Reading returns the singleton rather than a new instance.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField val CREATOR: Parcelable.Creator<Everyone> = object : Parcelable.Creator<Everyone> {
            override fun createFromParcel(source: Parcel): Everyone {
                source.readInt()
                return Everyone
            }

            override fun newArray(size: Int): Array<Everyone?> = arrayOfNulls(size)
        }
    }

    class ExcludedUsers(
            val excludedUsers: List<String> = emptyList()
    ) : AudiencePickerOption() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the excludedUsers strings are parcelled, and CREATOR reads them back in the
            // same order with createStringArrayList.
            dest.writeStringList(excludedUsers)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ExcludedUsers> = object : Parcelable.Creator<ExcludedUsers> {
                override fun createFromParcel(source: Parcel): ExcludedUsers {
                    return ExcludedUsers(source.createStringArrayList())
                }

                override fun newArray(size: Int): Array<ExcludedUsers?> = arrayOfNulls(size)
            }
        }
    }
}
