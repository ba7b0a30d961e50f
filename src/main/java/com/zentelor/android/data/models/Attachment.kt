/*
 * Holds one attachment as decoded from JSON by a generated Moshi adapter, and lets it be passed
 * between Android components as a Parcelable and compared by list diffing. The parcel format is
 * positional: writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 * The file property is always complete (uploadStatus reports COMPLETE).
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import draleza.DiffableItem

/**
 * When the JSON has no file, the default builds one from content, using an empty string if content
 * is null, typed as GIF.
 */
@JsonClass(generateAdapter = true)
data class Attachment(
    override val uid: String,
    val createdAt: String,
    val contentType: String,

    val numComments: Int?,

    val numLikes: Int,
    val content: String?,
    val description: String?,
    val title: String?,

    @Json(name = "actorID") val actorId: String,
    @Json(name = "parentID") override val parentId: String,
    val parentType: ContentType,

    val file: File = File.fromUrl(content ?: "", MimeType.GIF, "gif")
) : RenderableAttachment, Parcelable {

    override fun file(): File = file

    override fun title(): String? = title

    override fun description(): String? = description

    override fun uploadStatus(): Status = Status.COMPLETE

    /**
     * Identity is the uid only, so an edited attachment keeps its place in a diffed list.
     */
    override fun isItemTheSame(otherItem: DiffableItem): Boolean =
        otherItem is Attachment && otherItem.uid == this.uid

    /**
     * Data-class equality compares every constructor property, file included.
     */
    override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
        otherItem == this

    override fun describeContents(): Int = 0

    /**
     * The write order here is the read order in createFromParcel; reordering either side shifts
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(uid)
        writeString(createdAt)
        writeString(contentType)
        // A presence flag precedes the optional count; 7 is written as 1 then 7, and null as a
        // single 0.
        if (numComments == null) writeInt(0) else {
            writeInt(1)
            writeInt(numComments)
        }
        writeInt(numLikes)
        writeString(content)
        writeString(description)
        writeString(title)

        writeString(actorId)
        writeString(parentId)
        // The enum is stored by name, so valueOf on read throws if that constant is renamed.
        writeString(parentType.name)
        file.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<Attachment> {
        /**
         * Named arguments are still evaluated in source order, which matches the write sequence.
         */
        override fun createFromParcel(parcel: Parcel): Attachment = parcel.run {
            Attachment(
                uid = readString(),
                createdAt = readString(),
                contentType = readString(),
                numComments = if (readInt() == 0) null else readInt(),
                numLikes = readInt(),
                content = readString(),
                description = readString(),
                title = readString(),
                actorId = readString(),
                parentId = readString(),
                parentType = ContentType.valueOf(readString()),
                file = File.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
