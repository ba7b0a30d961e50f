/*
 * Stores an author's name and image URL. The JSON key for the image URL is "imageSrc", and the
 * object is written to a Parcel as two strings in a fixed order.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateExampleThreadAuthor(
    val name: String,
    @Json(name = "imageSrc")
    val imageURL: String,
) : Parcelable {
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // The name goes first and the URL second; createFromParcel reads them back positionally in
        // the same order.
        parcel.writeString(name)
        parcel.writeString(imageURL)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateExampleThreadAuthor> =
            object : Parcelable.Creator<TemplateExampleThreadAuthor> {
                // TemplateExampleThread also calls this to read an author that was written inline
                // in its own parcel.
                override fun createFromParcel(parcel: Parcel): TemplateExampleThreadAuthor =
                    TemplateExampleThreadAuthor(
                        parcel.readString()!!,
                        parcel.readString()!!,
                    )

                override fun newArray(size: Int): Array<TemplateExampleThreadAuthor?> = arrayOfNulls(size)
            }
    }
}
