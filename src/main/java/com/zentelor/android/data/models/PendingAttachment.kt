/*
 * Keeps a local file's path and upload state until the server has returned a File for it.
 * getMimeType finds the MIME type from the path's extension through Android's MimeTypeMap. Every
 * instance is saved in one shared ModelStore, keyed by its uid. The diff checks match items by uid
 * and then compare the fields shown to the user.
 */
package com.zentelor.android.data.models

import android.os.Parcelable
import android.webkit.MimeTypeMap
import app.store.ModelStore
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import draleza.DiffableItem

/**
 * Returns null when no extension is found, or when the platform has no type for that extension.
 */
fun getMimeType(url: String): MimeType? {
    val extension = MimeTypeMap.getFileExtensionFromUrl(url)

    val mimeType = if (extension != null) {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    } else {
        null
    }

    return mimeType?.let { type ->
        MimeType.fromString(type)
    }
}

@Parcelize
@JsonClass(generateAdapter = true)
data class PendingAttachment(
        override val uid: String = randomUUID(),
        var uploadStatus: Status = Status.NOT_STARTED,
        val localFilePath: String,
        var title: String? = null,
        var description: String? = null,
        var uploadedFile: File? = null
) : RenderableAttachment, Parcelable {

    /**
     * Worked out again from the path on every read, not cached.
     */
    val mimeType: MimeType?
        get() = getMimeType(localFilePath)

    override val parentId: String
        get() = ""

    val serverFileId: String?
        get() = this.uploadedFile?.uid

    val isUploaded: Boolean
        get() = uploadStatus == Status.COMPLETE

    /**
     * Contents only count as equal for the same uid, and only when title, description, status and
     * server file id all match.
     */
    override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
        return if (otherItem is PendingAttachment && isItemTheSame(otherItem)) {
            title == otherItem.title && description == otherItem.description && uploadStatus == otherItem.uploadStatus && serverFileId == otherItem.serverFileId
        } else false
    }

    override fun description(): String? {
        return description
    }

    // Until the upload has finished, describe the file from its local path.
    override fun file(): File {
        return uploadedFile ?: run {

            val mimeType = mimeType ?: MimeType.OTHER
            // This takes everything after the last dot, so "a.b.jpg" gives "jpg". A path with
            // no dot gives the whole path.
            val fileExtension = localFilePath.substring(localFilePath.lastIndexOf(".") + 1)

            File.fromUrl(
                    url = localFilePath,
                    mimeType = mimeType,
                    extension = fileExtension)
        }
    }

    override fun isItemTheSame(otherItem: DiffableItem): Boolean {
        return otherItem is PendingAttachment && otherItem.uid == uid
    }

    fun save() {
        store.put(this, uid)
    }

    /**
     * Saves to the store right away. Assigning uploadStatus directly does not save.
     */
    fun setStatus(status: Status) {
        uploadStatus = status
        save()
    }

    override fun title(): String? {
        return title
    }

    override fun uploadStatus(): Status {
        return uploadStatus
    }

    companion object {
        /**
         * Shared by every instance, so save() from any attachment writes to the same
         * "PendingAttachments" store.
         */
        val store = ModelStore<PendingAttachment>("PendingAttachments", PendingAttachment::class.java)
    }
}
