/*
 * Holds a pair of strings for a skin variation, read from JSON through Moshi and passed between
 * Android components by hand-written Parcelable code.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SkinVariation (
    val unified : String,
    val android_img_src : String
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel: unified first, then
     * android_img_src.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unified)
        parcel.writeString(android_img_src)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkinVariation> {
        override fun createFromParcel(parcel: Parcel): SkinVariation {
            // Reads the strings in the order they were written; the !! operator throws if the
            // parcel holds a null string.
            return SkinVariation(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SkinVariation?> {
            return arrayOfNulls(size)
        }
    }
}
