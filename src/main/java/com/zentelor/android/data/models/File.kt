/*
 * Represents a file record decoded from JSON and carried through Android Parcels. Fields are
 * written in declaration order with enums stored by name and the URL set delegated to FileURLs,
 * and CREATOR reads them back in the same order. When mediaType is not supplied, it is derived
 * from the mime type.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import app.cache.ExpandableItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class File(
    override val uid: String,
    val creatorID: String,
    val type: FileType,
    val downloadFilename: String?,
    @Json(name = "mimetype")
    val mimeType: MimeType,
    val extension: String,
    val urls: FileURLs,
    val mediaType: MediaType = MediaType.fromMimeType(mimeType)
) : ExpandableItem<File>, Parcelable {

    override fun isMoreExpandedThan(file: File): Boolean = super.isMoreExpandedThan(file)

    override fun describeContents(): Int = 0

    /**
     * Parcel fields are positional, so this order must match createFromParcel exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(creatorID)
        out.writeString(type.name)
        out.writeString(downloadFilename)
        out.writeString(mimeType.name)
        out.writeString(extension)
        urls.writeToParcel(out, flags)
        out.writeString(mediaType.name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<File> = object : Parcelable.Creator<File> {
            // Non-null fields are asserted with !!, and valueOf throws if a stored enum name does
            // not match any constant.
            override fun createFromParcel(`in`: Parcel) = File(
                `in`.readString()!!,
                `in`.readString()!!,
                FileType.valueOf(`in`.readString()!!),
                `in`.readString(),
                MimeType.valueOf(`in`.readString()!!),
                `in`.readString()!!,
                FileURLs.CREATOR.createFromParcel(`in`),
                MediaType.valueOf(`in`.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<File>(size)
        }

        /**
         * Builds an attachment with empty ids whose filename and first six URL slots all hold url,
         * with the last three slots null and mediaType derived from mimeType.
         */
        fun fromUrl(
            url: String,
            mimeType: MimeType,
            extension: String
        ): File = File(
            "",
            "",
            FileType.ATTACHMENT,
            url,
            mimeType,
            extension,
            FileURLs(url, url, url, url, url, url, null, null, null)
        )
    }
}
