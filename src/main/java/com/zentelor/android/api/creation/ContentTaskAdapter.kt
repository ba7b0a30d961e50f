/*
 * Bridges ContentTask and its stored form ContentTaskJson, in which the task body is kept as a
 * JSON string next to an action tag. Decoding reads the tag, picks one of seven per-subtype
 * adapters and parses the string with it. Encoding picks the adapter by the task's runtime class
 * and gets the tag from ContentTaskActionKt. Moshi comes from Koin on first use, and each subtype
 * adapter is built lazily from it.
 */
package com.zentelor.android.api.creation

import app.contenttask.ContentTaskActionKt
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.zentelor.android.data.models.ContentTask
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContentTaskAdapter : KoinComponent {

    // JSON adapter building
    private val moshiLazy: Moshi by lazy { inject<Moshi>().value }

    /**
     * Being lazy, none of the seven adapters touches Koin or Moshi until a task of that subtype is
     * first converted.
     */
    private val postThreadAdapter: JsonAdapter<ContentTask.PostThread> by lazy {
        moshiLazy
            .adapter(ContentTask.PostThread::class.java)
    }
    private val draftThreadAdapter: JsonAdapter<ContentTask.DraftThread> by lazy {
        moshiLazy
            .adapter(ContentTask.DraftThread::class.java)
    }
    private val addCommentAdapter: JsonAdapter<ContentTask.AddComment> by lazy {
        moshiLazy
            .adapter(ContentTask.AddComment::class.java)
    }
    private val draftCommentAdapter: JsonAdapter<ContentTask.DraftComment> by lazy {
        moshiLazy
            .adapter(ContentTask.DraftComment::class.java)
    }
    private val sendFeedbackAdapter: JsonAdapter<ContentTask.SendFeedback> by lazy {
        moshiLazy
            .adapter(ContentTask.SendFeedback::class.java)
    }
    private val editThreadAdapter: JsonAdapter<ContentTask.EditThread> by lazy {
        moshiLazy
            .adapter(ContentTask.EditThread::class.java)
    }
    private val editCommentAdapter: JsonAdapter<ContentTask.EditComment> by lazy {
        moshiLazy
            .adapter(ContentTask.EditComment::class.java)
    }

    /**
     * The outer object is decoded into ContentTaskJson first, then taskJson is parsed again as a
     * separate JSON document by the adapter the tag selects.
     */
    @FromJson
    fun fromJson(contentTaskJson: ContentTaskJson): ContentTask? {
        return when (contentTaskJson.action) {
            ContentTaskAction.POST_THREAD_DOCUMENT -> postThreadAdapter.fromJson(contentTaskJson.taskJson)
            // Creating and editing a thread draft both decode to DraftThread; the comment-draft
            // pair below works the same way with DraftComment.
            ContentTaskAction.CREATE_THREAD_DRAFT_DOCUMENT,
            ContentTaskAction.EDIT_THREAD_DRAFT_DOCUMENT -> draftThreadAdapter.fromJson(contentTaskJson.taskJson)
            ContentTaskAction.ADD_COMMENT_DOCUMENT -> addCommentAdapter.fromJson(contentTaskJson.taskJson)
            ContentTaskAction.CREATE_COMMENT_DRAFT_DOCUMENT,
            ContentTaskAction.EDIT_COMMENT_DRAFT_DOCUMENT -> draftCommentAdapter.fromJson(contentTaskJson.taskJson)
            ContentTaskAction.SEND_FEEDBACK_DOCUMENT -> sendFeedbackAdapter.fromJson(contentTaskJson.taskJson)
            ContentTaskAction.EDIT_THREAD -> editThreadAdapter.fromJson(contentTaskJson.taskJson)
            ContentTaskAction.EDIT_COMMENT -> editCommentAdapter.fromJson(contentTaskJson.taskJson)
            // OTHER has no subtype here, so it yields null and taskJson is left unread.
            ContentTaskAction.OTHER -> null
        }
    }

    /**
     * The when has no else, so ContentTask must be a sealed type whose subtypes are exactly the
     * seven listed; a new subtype needs a branch here and in fromJson.
     */
    @ToJson
    fun toJson(task: ContentTask): ContentTaskJson {
        // taskJson holds the subtype already serialized, so in the outer JSON it is one escaped
        // string value, not a nested object.
        val result = ContentTaskJson(
            taskJson = when (task) {
                is ContentTask.PostThread -> postThreadAdapter.toJson(task)
                is ContentTask.DraftThread -> draftThreadAdapter.toJson(task)
                is ContentTask.AddComment -> addCommentAdapter.toJson(task)
                is ContentTask.DraftComment -> draftCommentAdapter.toJson(task)
                is ContentTask.SendFeedback -> sendFeedbackAdapter.toJson(task)
                is ContentTask.EditThread -> editThreadAdapter.toJson(task)
                is ContentTask.EditComment -> editCommentAdapter.toJson(task)
            }!!,
            action = ContentTaskActionKt.toAction(task)
        )
        return result
    }

}
