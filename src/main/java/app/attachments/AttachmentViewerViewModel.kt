package app.attachments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cache.ModelCache.ThreadCache
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.MediaType
import com.zentelor.android.data.models.RenderableAttachment

/**
 * The attachments of a thread, or of one of its comments when commentId is set, as viewer pages.
 * The thread comes from ThreadCache; if it is not cached yet, the pages load when it arrives.
 */
class AttachmentViewerViewModel(val threadId: String, val commentId: String?) : ViewModel() {

    private val itemsData = MutableLiveData<List<AttachmentItem>>()
    val items: LiveData<List<AttachmentItem>> = itemsData

    lateinit var thread: ExpandedThread
        private set

    /**
     * The page shown when the pages are (re)bound.
     */
    var initialIndex: Int = 0
        private set
    var currentIndex: Int = 0
    private var pendingAttachmentId: String? = null

    init {
        val cached = ThreadCache.instance.getById(threadId)
        if (cached != null) {
            load(cached)
        } else {
            // Only the first arrival loads the pages; the observer stays registered until
            // onCleared, since an observer must not remove itself while being notified.
            ThreadCache.instance.updates.addObserver(this) { threads ->
                if (!this::thread.isInitialized) {
                    threads.firstOrNull { it.uid == threadId }?.let { load(it) }
                }
            }
        }
    }

    fun itemAt(index: Int): AttachmentItem? = itemsData.value?.getOrNull(index)

    /**
     * Shows the attachment with this id: the pages are bound again at its index. An id selected
     * before the pages load is applied once they do; an unknown id is ignored.
     */
    fun selectAttachment(attachmentId: String) {
        val list = itemsData.value
        if (list == null) {
            pendingAttachmentId = attachmentId
            return
        }
        val index = list.indexOfFirst { it.uid == attachmentId }
        if (index < 0) return
        initialIndex = index
        currentIndex = index
        itemsData.value = list
    }

    override fun onCleared() {
        ThreadCache.instance.updates.removeObserver(this)
    }

    private fun load(thread: ExpandedThread) {
        this.thread = thread
        val comment = commentId?.let { thread.findChildContent(it) }
        val sets = comment?.orderedAttachmentSets() ?: thread.orderedAttachmentSets()
        val list = sets.flatMap { set -> set.attachments.map { toItem(it) } }
        val pending = pendingAttachmentId
        pendingAttachmentId = null
        val index = pending?.let { id -> list.indexOfFirst { it.uid == id } } ?: -1
        if (index >= 0) {
            initialIndex = index
            currentIndex = index
        }
        itemsData.value = list
    }

    /**
     * previewUrl is the file's download URL, which the viewer downloads; images and videos show
     * their largest rendition, and other files show their file name as thumbnailUrl.
     */
    private fun toItem(attachment: RenderableAttachment): AttachmentItem {
        val file = attachment.file()
        val urls = file.urls
        val downloadUrl = urls.downloadURL
        return when (file.mediaType) {
            MediaType.IMAGE, MediaType.ANIMATED_IMAGE -> AttachmentItem.UrlItem(
                attachment.uid, attachment.parentId, null,
                urls.image2048 ?: urls.image512 ?: downloadUrl ?: "",
                urls.image168, downloadUrl
            )
            MediaType.VIDEO -> AttachmentItem.ThumbnailItem(
                attachment.uid, attachment.parentId, null,
                urls.videoThumbnail168, urls.video730 ?: downloadUrl ?: "",
                urls.videoThumbnail168, downloadUrl
            )
            else -> AttachmentItem.FileItem(
                attachment.uid, attachment.parentId, null, downloadUrl ?: "",
                file.downloadFilename, file.mimeType, file.extension, downloadUrl
            )
        }
    }
}
