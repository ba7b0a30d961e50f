package app.richtext2

/**
 * One attachment of an attachment-set block. An attachment still being uploaded has a localPath;
 * once uploaded it carries the server fileId instead.
 */
data class AttachmentInfo(
    val uid: String?,
    var title: String?,
    var fileId: String? = null,
    var localPath: String? = null,
) {
    var previewPath: String? = null

    fun updateTitle(title: String?) {
        this.title = title
    }
}
