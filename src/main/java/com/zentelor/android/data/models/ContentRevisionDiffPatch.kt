/*
 * Holds a revision patch as a uid plus an optional raw document, exposed through the Content
 * interface with no attachments. It passes between Android components as a Parcelable whose writer
 * and CREATOR must keep the same field order.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.Content

@JsonClass(generateAdapter = true)
data class ContentRevisionDiffPatch(
        var uid: String = randomUUID(),
        @Json(name = "document") override val rawDocument: String?) : Content, Parcelable {

    override val attachments: List<Attachment>
        get() = emptyList()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes uid first and rawDocument second; createFromParcel reads them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(rawDocument)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentRevisionDiffPatch> = object : Parcelable.Creator<ContentRevisionDiffPatch> {
            override fun createFromParcel(source: Parcel): ContentRevisionDiffPatch {
                // The non-null assertion throws if the first string read is null.
                return ContentRevisionDiffPatch(source.readString()!!, source.readString())
            }

            override fun newArray(size: Int): Array<ContentRevisionDiffPatch?> {
                return arrayOfNulls(size)
            }
        }
    }
}
