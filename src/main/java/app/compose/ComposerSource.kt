/*
 * SourceFactory turns a saved ContentDraft or a DraftThread task into a NewDraft when no existing
 * thread is referenced, and into a ThreadDraft otherwise. Each subclass writes its fields to a
 * Parcel in a fixed order, and its CREATOR reads them back in exactly that order. Attachments
 * travel as a count followed by each Attachment's own data. NewDraft and ThreadDraft get a
 * ContentCache through Koin and render their stored body into a ContentHolder when asked.
 */
package app.compose

import android.os.Parcel
import android.os.Parcelable
import app.cache.ContentCache
import app.cache.ModelCache
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.threadformat.Content
import com.zentelor.android.data.threadformat.ContentHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Where the composer's content comes from: referenced content, a new draft, or a draft of an existing thread.
 */
sealed class ComposerSource : Parcelable {
    /**
     * Both builders choose the subclass by whether an existing thread id is present.
     */
    companion object SourceFactory {
        fun fromDraft(
            draft: ContentDraft
        ): ComposerSource {
            // A draft with no contentId becomes a NewDraft, so the contentId it receives is always
            // null. A draft tied to a thread becomes a ThreadDraft keyed by that thread, and its
            // audience fields are not carried over.
            return if (draft.contentId == null) {
                NewDraft(
                    draftId = draft.uid,
                    contentId = draft.contentId,
                    title = draft.title,
                    body = draft.rawDocument,
                    attachments = draft.attachments,
                    audienceSpaceId = draft.audienceSpaceId,
                    audienceUserIds = draft.audienceUserIds,
                    audienceEmails = draft.audienceEmails
                )
            } else {
                // The draft's uid fills userId, so contentHolder renders the draft's body instead
                // of the cached thread's content.
                ThreadDraft(
                    threadId = draft.contentId,
                    userId = draft.uid,
                    title = draft.title,
                    body = draft.rawDocument,
                    attachments = draft.attachments
                )
            }
        }

        /**
         * Null audience lists in the task become empty lists, and a new draft built here starts
         * with no attachments.
         */
        fun fromTask(
            task: ContentTask.DraftThread,
            uid: String
        ): ComposerSource {
            return if (task.existingThreadId != null) {
                // uid, the saved draft's id, fills userId, so the next save edits that draft and
                // contentHolder renders this title and body.
                ThreadDraft(
                    threadId = task.existingThreadId,
                    userId = uid,
                    title = task.title,
                    body = task.documentString,
                )
            } else {
                // This branch runs only when existingThreadId is null, so contentId is null here
                // too.
                NewDraft(
                    draftId = uid,
                    contentId = task.existingThreadId,
                    title = task.title,
                    body = task.documentString,
                    attachments = emptyList(),
                    audienceSpaceId = task.audienceSpaceId,
                    audienceUserIds = task.audienceUserIds.orEmpty(),
                    audienceEmails = task.audienceEmails.orEmpty()
                )
            }
        }
    }

    /**
     * Either field may be null; the parcel holds content first, then text.
     */
    class ContentReference(
        val content: ContentItem? = null,

        val text: String? = null
    ) : ComposerSource() {
        /**
         * Content has to be Parcelable as well, so it can go through writeParcelable.
         */
        interface ContentItem : Content, Parcelable

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(content, flags)
            dest.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ContentReference> {

            /**
             * Reads in the order written, using this class's loader to rebuild content.
             */
            override fun createFromParcel(src: Parcel): ContentReference {
                return ContentReference(
                    content = src.readParcelable(ContentReference::class.java.classLoader),
                    text = src.readString()
                )
            }

            override fun newArray(size: Int): Array<ContentReference?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NewDraft(
        val draftId: String,
        val contentId: String?,
        val title: String?,
        val body: String?,
        val attachments: List<Attachment>,
        val audienceSpaceId: String?,
        val audienceUserIds: List<String>,
        val audienceEmails: List<String>
    ) : ComposerSource(), KoinComponent {

        /**
         * Renders the body again on each call, using the ContentCache obtained from Koin, and
         * pairs the result with the attachments.
         */
        fun contentHolder(): ContentHolder {
            val contentCache = get<ContentCache>()
            val content = contentCache.render(body)
            return ContentHolder(content, attachments)
        }

        /**
         * The order is draftId, contentId, title, body, attachment count, attachments, space id,
         * user ids, emails, and createFromParcel must read it the same way.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(draftId)
            dest.writeString(contentId)
            dest.writeString(title)
            dest.writeString(body)

            // The count goes first so the reader knows how many Attachment records follow; each
            // attachment writes itself directly, so the reader rebuilds it with Attachment.CREATOR
            // rather than readParcelable.
            dest.writeInt(attachments.size)
            for (attachment in attachments) {
                attachment.writeToParcel(dest, flags)
            }
            dest.writeString(audienceSpaceId)
            dest.writeStringList(audienceUserIds)
            dest.writeStringList(audienceEmails)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NewDraft> {

            override fun createFromParcel(dest: Parcel): NewDraft {
                // The non-null assertion throws if the parcel holds null where draftId was
                // written.
                val draftId = dest.readString()!!
                val contentId = dest.readString()
                val title = dest.readString()
                val body = dest.readString()
                val attachmentCount = dest.readInt()
                val attachments = ArrayList<Attachment>(attachmentCount).apply {
                    for (i in 0 until attachmentCount) {
                        add(Attachment.CREATOR.createFromParcel(dest))
                    }
                }

                // Kotlin evaluates arguments in call-site order, so the three audience reads run
                // after the attachments, matching the write order.
                return NewDraft(
                    draftId = draftId,
                    contentId = contentId,
                    title = title,
                    body = body,
                    attachments = attachments,
                    audienceSpaceId = dest.readString(),
                    audienceUserIds = dest.createStringArrayList()!!,
                    audienceEmails = dest.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<NewDraft?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ThreadDraft(
        val threadId: String,
        val userId: String? = null,
        val body: String? = null,
        val title: String? = null,
        val attachments: List<Attachment> = emptyList()
    ) : ComposerSource(), KoinComponent {
        /**
         * With a userId, the stored body and attachments are rendered. Without one, the thread's
         * own content comes from ThreadCache, and the result is null when that thread is not
         * cached.
         */
        fun contentHolder(): ContentHolder? {
            return if (userId != null) {
                val contentCache = get<ContentCache>()
                val content = contentCache.render(body)
                ContentHolder(content, attachments)
            } else {
                ModelCache.ThreadCache.instance.getById(threadId)?.contentHolder()
            }
        }

        /**
         * Body is written before title, unlike the constructor order; createFromParcel reads in
         * this same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(threadId)
            dest.writeString(userId)
            dest.writeString(body)
            dest.writeString(title)

            dest.writeInt(attachments.size)
            for (attachment in attachments) {
                attachment.writeToParcel(dest, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ThreadDraft> {

            /**
             * Reads threadId, userId, body, title, then the counted attachments, matching
             * writeToParcel; a null threadId makes the non-null assertion throw.
             */
            override fun createFromParcel(dest: Parcel): ThreadDraft {

                val threadId = dest.readString()!!
                val userId = dest.readString()
                val body = dest.readString()
                val title = dest.readString()
                val attachmentCount = dest.readInt()
                val attachments = ArrayList<Attachment>(attachmentCount).apply {
                    for (i in 0 until attachmentCount) {
                        add(Attachment.CREATOR.createFromParcel(dest))
                    }
                }

                return ThreadDraft(
                    threadId = threadId,
                    userId = userId,
                    body = body,
                    title = title,
                    attachments = attachments
                )
            }

            override fun newArray(size: Int): Array<ThreadDraft?> {
                return arrayOfNulls(size)
            }
        }
    }

}
