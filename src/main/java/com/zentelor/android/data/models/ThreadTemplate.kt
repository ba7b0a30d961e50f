/*
 * Holds a thread template parsed from JSON by a Moshi-generated adapter, and lets it travel in a
 * Parcel. The "document" key maps to rawDocument, which with attachments satisfies Content and the
 * composer content item interface. writeToParcel and CREATOR must write and read fields in the
 * same order, with the attachment list framed by a count.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import app.compose.ComposerSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.Content

/** A read-only thread template object. */
@JsonClass(generateAdapter = true)
data class ThreadTemplate(
    val uid: String,
    val title: String,
    val creatorID: String,
    val createdAt: String,
    val updatedAt: String?,
    val spaceID: String?,
    @Json(name = "document") override val rawDocument: String,
    override val attachments: List<Attachment>,
) : Content, Parcelable, ComposerSource.ContentReference.ContentItem {
    override fun describeContents() = 0
    /**
     * Nullable updatedAt and spaceID are written as-is; writeString accepts null and the reader
     * gets null back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(title)
        out.writeString(creatorID)
        out.writeString(createdAt)
        out.writeString(updatedAt)
        out.writeString(spaceID)
        out.writeString(rawDocument)
        // The size prefix tells createFromParcel how many attachments to read, e.g. 2 followed by
        // two attachment payloads.
        out.writeInt(attachments.size)
        attachments.forEach { it.writeToParcel(out, flags) }
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThreadTemplate> {
            override fun newArray(size: Int): Array<ThreadTemplate?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): ThreadTemplate {
                // These fields were written from non-null properties, so !! holds while writer and
                // reader keep the same order.
                val uid = parcel.readString()!!
                val title = parcel.readString()!!
                val creatorID = parcel.readString()!!
                val createdAt = parcel.readString()!!
                val updatedAt = parcel.readString()
                val spaceID = parcel.readString()
                val rawDocument = parcel.readString()!!
                val attachments = mutableListOf<Attachment>()
                // A count of 0 yields an empty list.
                val count = parcel.readInt()
                for (i in 0 until count) {
                    attachments.add(Attachment.CREATOR.createFromParcel(parcel))
                }
                return ThreadTemplate(
                    uid,
                    title,
                    creatorID,
                    createdAt,
                    updatedAt,
                    spaceID,
                    rawDocument,
                    attachments
                )
            }
        }
    }
}
