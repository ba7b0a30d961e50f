/*
 * Holds a content draft read from JSON by a Moshi-generated adapter, whose annotations map the
 * API's key names onto these properties. It exposes the draft through the Content interface and
 * implements Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must list the fields in the same order, and the two ContentType fields
 * travel as their constant names.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.Content

/*
 *  Content draft
 */
@JsonClass(generateAdapter = true)
data class ContentDraft(
    val uid: String,
    // Title
    val title: String?,
    // Audience user emails
    val audienceEmails: List<String> = listOf(),
    // Content markdown
    val markdownContent: String?,
     // Actor or owner of the content
    @Json(name = "actorID")
    val actorId: String,
    // Content created timestamp
    @Json(name = "created_timestamp")
    val createdTimestamp: String,
    // Content last update timestamp
    @Json(name = "last_updated_timestamp")
    val lastUpdatedTimestamp: String,
    // Content type
    @Json(name = "content_type")
    val contentType: ContentType,
    // Content id (for edit content)
    @Json(name = "contentID")
    val contentId: String?,
    // Parent type
    @Json(name = "parent_type")
    val parentType: ContentType,
    // Parent id
    @Json(name = "parent_id")
    val parentId: String?,
    // Thread ID
    @Json(name = "threadID")
    val threadId: String?,
    // Plain text
    @Json(name = "plaintext")
    val plainText: String?,
    // Rich content document
    @Json(name = "document")
    override val rawDocument: String?,
    // Content organization
    @Json(name = "orgID")
    val orgId: String?,
    // Content audience space if applicable
    @Json(name = "audienceSpaceID")
    val audienceSpaceId: String?,
    // Content audience users
    @Json(name = "audienceUserIDs")
    val audienceUserIds: List<String> = listOf()
): Content, Parcelable {
    /**
     * Re-parses the ISO string on every access instead of caching it, so a malformed
     * createdTimestamp surfaces only when this is read.
     */
    val createdTimeMs: Long
        get() = parseIsoTimestamp(createdTimestamp)

    /**
     * Always empty: a draft supplies no attachments through the Content interface.
     */
    override val attachments: List<Attachment>
        get() = listOf()

    /**
     * Check whether this draft edits existing content
     * @return Boolean
     */
    fun isEdit(): Boolean {
        // A non-null contentId marks the draft as editing existing content; null means the draft
        // creates new content.
        return contentId != null
    }

    /**
     * The write order must match the constructor argument order read back in createFromParcel, so
     * any new field has to be added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(uid)
        writeString(title)
        writeStringList(audienceEmails)
        writeString(markdownContent)
        writeString(actorId)
        writeString(createdTimestamp)
        writeString(lastUpdatedTimestamp)
        // Written by name and restored with valueOf, which throws if the name no longer matches a
        // ContentType constant.
        writeString(contentType.name)
        writeString(contentId)
        writeString(parentType.name)
        writeString(parentId)
        writeString(threadId)
        writeString(plainText)
        writeString(rawDocument)
        writeString(orgId)
        writeString(audienceSpaceId)
        writeStringList(audienceUserIds)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentDraft> {
        override fun createFromParcel(parcel: Parcel): ContentDraft {
            // Each !! throws if the parcel held null where the constructor needs a non-null value.
            return ContentDraft(
                parcel.readString()!!,
                parcel.readString(),
                parcel.createStringArrayList()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ContentType.valueOf(parcel.readString()!!),
                parcel.readString(),
                ContentType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()!!,
            )
        }

        /**
         * Android uses this to allocate typed arrays when unparceling collections of drafts.
         */
        override fun newArray(size: Int): Array<ContentDraft?> {
            return arrayOfNulls(size)
        }
    }
}
