/*
 * Models the three kinds of attachment item: a plain URL, an item with an optional original URL
 * beside its main url, and a file with its mime type and extension. Every kind exposes uid,
 * previewUrl and thumbnailUrl for shared handling.
 */
package app.attachments

import com.zentelor.android.data.models.MimeType

sealed class AttachmentItem {
    abstract val uid: String
    abstract val previewUrl: String?
    abstract val thumbnailUrl: String?

    class UrlItem(
        override val uid: String,
        messageId: String?,
        createdAt: String?,
        val url: String,
        override val thumbnailUrl: String?,
        override val previewUrl: String?
    ) : AttachmentItem()

    /**
     * VideoAttachmentViewHolder loads originalUrl as the still image and plays url as the video
     * path.
     */
    class ThumbnailItem(
        override val uid: String,
        messageId: String?,
        createdAt: String?,
        val originalUrl: String?,
        val url: String,
        override val thumbnailUrl: String?,
        override val previewUrl: String?
    ) : AttachmentItem()

    class FileItem(
        override val uid: String,
        messageId: String?,
        createdAt: String?,
        url: String,
        override val thumbnailUrl: String?,
        val mimeType: MimeType,
        val extension: String,
        override val previewUrl: String?
    ) : AttachmentItem()
}
