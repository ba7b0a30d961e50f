/*
 * Holds the optional URLs for one file's download, image sizes and video forms, all nullable, and
 * lets them travel through an Android Parcel or through JSON via FileURLsJsonAdapter.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FileURLs(
    val downloadURL: String?,
    val image24: String?,
    val image64: String?,
    val image168: String?,
    val image512: String?,
    val image2048: String?,
    val video730: String?,
    val videoGIF: String?,
    val videoThumbnail168: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes the nine strings in declaration order; createFromParcel reads them back by position,
     * so both lists must stay in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(downloadURL)
        out.writeString(image24)
        out.writeString(image64)
        out.writeString(image168)
        out.writeString(image512)
        out.writeString(image2048)
        out.writeString(video730)
        out.writeString(videoGIF)
        out.writeString(videoThumbnail168)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FileURLs> = object : Parcelable.Creator<FileURLs> {
            override fun createFromParcel(parcel: Parcel) = FileURLs(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<FileURLs>(size)
        }

        /**
         * Builds entries for a local image: the path fills downloadURL and all five image sizes,
         * while the three video fields stay null.
         */
        fun imageFromPath(path: String) = FileURLs(path, path, path, path, path, path, null, null, null
        )
    }
}
