/*
 * Models queued content submissions (new, edited and draft threads and comments, plus feedback)
 * that each turn their saved fields into a Retrofit call on ThreadsAPI through getRequest. Every
 * task persists itself in one shared ModelStore keyed by its uid, so changes made through
 * updateStatus or handleAttachmentUploaded are written back at once. As attachments finish
 * uploading, handleAttachmentUploaded rewrites the rich-text JSON in documentString so local
 * attachment uids become server file ids before the request is built. The active org id is read
 * from OrgStore, resolved lazily through Koin, each time a thread request is built.
 */
package com.zentelor.android.data.models

import android.os.Build
import android.os.Parcelable
import androidx.annotation.RequiresApi
import app.api.ThreadsAPI
import app.core.OrgStore
import app.core.UserSession
import app.core.TimeFormatKt.formatIsoTimestamp
import app.richtext.RichTextCodec
import app.store.ModelStore
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.Document
import java.util.UUID
import kotlinx.parcelize.Parcelize
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Call

/**
 * Sealed so that the when in contentType must cover every subclass; each subclass is a Moshi and
 * Parcelize data class, so all state a task needs to be rebuilt lives in its constructor fields.
 */
sealed class ContentTask : Parcelable, KoinComponent {
    /**
     * Serves both as the store key in save and as the requestID sent on create and some publish
     * calls, so one task maps to one server request id.
     */
    abstract val uid: String
    /**
     * Formatted as the ISO requestTime on edit calls, so the server sees when the task was
     * created, not when it was sent.
     */
    abstract val createTimeMs: Long
    /**
     * Mutable so updateStatus can change it in place; assigning it directly skips persistence.
     */
    abstract var status: Status
    /**
     * Null means no attachments are tracked; hasAttachment then returns false.
     */
    abstract val pendingAttachmentIds: List<String>?
    abstract var documentString: String
    abstract val sessionId: String

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class PostThread(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override val sessionId: String,
        val title: String,
        val audienceSpaceId: String?,
        val audienceUserIds: List<String>,
        val audienceEmails: List<String>,
        val draftId: String?
    ) : ContentTask() {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            val userSession : UserSession = get()
            // A null org id means no organisation is active, and the request is then sent with
            // isPersonal set to true.
            val orgId = orgSelectionManager.getActiveOrgId()
            val ignoreOrgSettings = orgId == null

            // With a draftId the saved draft is published with its audience; otherwise a new
            // thread is created from the same fields.
            return if (draftId != null) {
                // publishing an existing draft
                api.publishThreadDraft(draftId = draftId,
                    title = title,
                    content = documentString,
                    audienceUserIds = audienceUserIds,
                    audienceEmails = audienceEmails,
                    audienceSpaceId = audienceSpaceId,
                    orgID = orgId,
                    isPersonal = ignoreOrgSettings,
                    requestID = uid)
            } else {
                // publishing new thread
                val contentType = if (audienceSpaceId != null) ContentType.GROUP else ContentType.USER
                // Shadows the property: with no space chosen the thread is parented to the
                // signed-in user, e.g. audienceSpaceId null and userId "u1" give parentType USER
                // and parentId "u1"; with no user id error() throws IllegalStateException.
                val audienceSpaceId = audienceSpaceId ?: userSession.userId ?: error("missing logged in user id")
                api.addThread(title = title,
                    content = documentString,
                    parentType = contentType,
                    parentId = audienceSpaceId,
                    orgID = orgId,
                    isPersonal = ignoreOrgSettings,
                    requestID = uid,
                    toIds = audienceUserIds,
                    toEmails = audienceEmails)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class EditThread(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override val sessionId: String,
        val title: String,
        val threadId: String,
        val draftId: String?
    ) : ContentTask() {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            val orgId = orgSelectionManager.getActiveOrgId()
            val ignoreOrgSettings = orgId == null

            // Publishing a draft also passes threadId so the draft replaces that thread; the plain
            // edit path sends neither org id nor isPersonal.
            return if (draftId != null) {
                // publishing an existing draft
                api.publishThreadDraft(draftId = draftId,
                    title = title,
                    content = documentString,
                    threadId = threadId,
                    orgID = orgId,
                    isPersonal = ignoreOrgSettings,
                    requestTime = formatIsoTimestamp(createTimeMs))
            } else {
                // editing existing thread
                api.editContent(threadId = threadId,
                    title = title,
                    content = documentString,
                    requestTime = formatIsoTimestamp(createTimeMs))
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class DraftThread(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override var sessionId: String,
        val title: String?,
        val audienceSpaceId: String? = null,
        val audienceUserIds: List<String>? = null,
        val audienceEmails: List<String>? = null,
        val draftId: String? = null,
        val existingThreadId: String? = null
    ) : ContentTask() {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            val orgId = orgSelectionManager.getActiveOrgId()
            val ignoreOrgSettings = orgId == null

            // An existing draftId is updated in place with requestTime; without one a new draft is
            // created using uid as requestID, and existingThreadId ties it to a published thread
            // when set.
            return if (draftId != null) {
                api.editDraft(draftId = draftId,
                    title = title, content = documentString, audienceUserIds = audienceUserIds,
                    audienceEmails = audienceEmails, audienceSpaceId = audienceSpaceId,
                    orgID = orgId, isPersonal = ignoreOrgSettings,
                    requestTime = formatIsoTimestamp(createTimeMs))
            } else {
                api.createThreadDraft(title = title, content = documentString,
                    audienceUserIds = audienceUserIds, audienceEmails = audienceEmails, audienceSpaceId = audienceSpaceId,
                    existingThreadId = existingThreadId,
                    orgID = orgId, isPersonal = ignoreOrgSettings,
                    requestID = uid)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class AddComment(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override val sessionId: String,
        override val threadId: String,
        override val parentId: String,
        val draftId: String? = null
    ) : ContentTask(), CommentTask {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            // contentType here resolves to commentType from CommentTask, so the same call serves
            // any comment kind; a draftId publishes that draft under parentId instead of creating
            // new content.
            return if (draftId != null) {
                // publishing an existing draft
                api.publishDraftComment(draftId, parentId, documentString, contentType)
            } else {
                // publishing new comment
                api.createContent(parentId, contentType, documentString, uid)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class DraftComment(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override val sessionId: String,
        override val threadId: String,
        override val parentId: String,
        val draftId: String? = null,
        val existingCommentId: String? = null
    ) : ContentTask(), CommentTask {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            // Editing a draft sends only its id, content and creation time; a new draft carries
            // parentId, contentType, and existingCommentId when it drafts changes to a published
            // comment.
            return if (draftId != null) {
                // editing an existing draft
                api.editDraft(draftId, documentString, formatIsoTimestamp(createTimeMs))
            } else {
                // saving a new draft comment

                api.createDraft(parentId = parentId,
                    contentType = contentType,
                    content = documentString,
                    existingCommentId = existingCommentId,
                    requestID = uid)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class EditComment(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override var documentString: String,
        override val sessionId: String,
        val commentId: String,
        override val threadId: String,
        override val parentId: String,
        val draftId: String? = null
    ) : ContentTask(), CommentTask {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            // Publishing a draft passes commentId as existingCommentId so the draft replaces that
            // comment rather than adding one; the non-draft path edits the comment directly.
            return if (draftId != null) {
                // publishing an existing draft
                api.publishDraftComment(
                    draftId = draftId,
                    parentId = parentId,
                    content = documentString,
                    contentType = contentType,
                    existingCommentId = commentId)
            } else {
                // editing an existing comment
                api.editContent(commentId = commentId,
                    content = documentString,
                    requestTime = formatIsoTimestamp(createTimeMs))
            }
        }
    }

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class SendFeedback(
        override val uid: String = randomUUID(),
        override val createTimeMs: Long = System.currentTimeMillis(),
        override var status: Status = Status.NOT_STARTED,
        override val pendingAttachmentIds: List<String>?,
        override val sessionId: String,
        val title: String,
        override var documentString: String
    ) : ContentTask() {
        override fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse> {
            // Feedback has no draft or org handling: only title and document JSON are sent.
            return api.createZendeskTicketFromSlateDocument(title, documentString)
        }
    }

    /**
     * Thread tasks map to THREAD and feedback to OTHER, while comment tasks defer to commentType;
     * because the class is sealed, a new subclass will not compile until it gets a branch here.
     */
    val contentType: ContentType
        get() = when (this) {
            is PostThread -> ContentType.THREAD
            is DraftThread -> ContentType.THREAD
            is EditThread -> ContentType.THREAD
            is AddComment -> commentType
            is DraftComment -> commentType
            is EditComment -> commentType
            is SendFeedback -> ContentType.OTHER
        }

    /**
     * Builds but does not execute the call; the caller decides when to enqueue it and updates
     * status from the result.
     */
    abstract fun getRequest(api: ThreadsAPI) : Call<CreateContentResponse>

    /**
     * Overwrites any earlier entry with the same uid, so the stored copy always matches the latest
     * in-memory state.
     */
    fun save() {
        store.put(this, uid)
    }

    /**
     * Status is assigned before save so the persisted copy carries the new value.
     */
    fun updateStatus(status: Status) {
        this.status = status
        save()
    }

    companion object {
        const val TAG : String = "ContentTask"

        /**
         * One store for all subclasses, keyed by uid, so tasks of any kind share the same
         * namespace.
         */
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        val store : ModelStore<ContentTask> =
            ModelStore("ContentTaskStore", ContentTask::class.java)
    }

    /**
     * Resolved on first access and guarded for concurrent callers, so building requests on several
     * threads yields a single OrgStore instance.
     */
    val orgSelectionManager: OrgStore by
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }

    /**
     * Patches the attachment with the given local id in the stored document and persists the task
     * so the change survives a restart.
     */
    fun handleAttachmentUploaded(
        attachmentId: String,
        serverFileId: String
    ) {
        val codec: RichTextCodec = get()
        // If decoding returns null the document string is left untouched, yet the task is still
        // saved below.
        val document = codec.fromJson(documentString)
        if (document != null) {
            document.updateAttachmentWithUploadedFileInfo(attachmentId, serverFileId)
            documentString = codec.toJson(document)
        }
        save()
    }

    /**
     * Matches by the pending attachment's uid against the ids recorded when the task was made; it
     * does not look inside the document.
     */
    fun hasAttachment(pendingAttachment: PendingAttachment): Boolean =
            pendingAttachmentIds?.contains(pendingAttachment.uid) ?: false
}

/**
 * Default for uid, giving each task a fresh random UUID string.
 */
fun randomUUID(): String = UUID.randomUUID().toString()

/**
 * Searches only top-level blocks of type ATTACHMENT_SET and their direct children, so attachments
 * nested deeper are not updated.
 */
fun Document.updateAttachmentWithUploadedFileInfo(
    attachmentId: String,
    serverFileId: String,
) {
    nodes.forEach { paragraph ->
        if (paragraph.blockType == BlockType.ATTACHMENT_SET) {
            paragraph.nodes?.forEach { attachment ->
                if (attachment.data?.uid == attachmentId) {
                    // Clearing uid marks the node as uploaded, so a second call with the same
                    // attachmentId finds no match; e.g. uid "a1" becomes null and fileID becomes
                    // the server id.
                    attachment.data?.uid = null
                    attachment.data?.fileID = serverFileId
                }
            }
        }
    }
}
