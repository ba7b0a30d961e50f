/*
 * Models one thread decoded from JSON and answers per-user questions about it: unread and seen
 * state, follow-ups and request items, plus lookups over its comments, replies, attachments and
 * drafts. createdTimeMs, isDirect, parentGroupId and simpleDate are computed once at construction.
 * latestContentCreationTime is recomputed on each read by scanning comments, and both seen-state
 * checks depend on it. Follow-ups and request items come from nested maps keyed by content id, and
 * the thread's own uid selects the thread-level request items.
 */
package com.zentelor.android.data.models

import android.content.Context
import app.cache.ExpandableItem
import app.cache.ModelCache
import app.core.TimeFormatKt.formatShortDate
import app.core.TimeFormatKt.formatTimeAgo
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.Content

/**
 * Moshi's generated adapter fails parsing when a non-null parameter without a default is missing
 * from the JSON; requestItemsByContentId is the only property that can be reassigned.
 */
@JsonClass(generateAdapter = true)
data class ExpandedThread(
  override val uid: String,
  override val attachments: List<Attachment>,
  val comments: List<Comment>?,
  val content: String?,
  val isRead: Boolean?,
  val reactions: List<Reaction>?,
  val numReactions: Int?,
  val numAnswers: Int?,
  val numComments: Int,
  val title: String,
  val parentType: ContentType,
  val fields: List<ThreadField>,
  val drafts: List<ContentDraft>?,
  val isFullyExpanded: Boolean,
  val invitations: List<Invitation>?,

  @Json(name = "groupID") val groupId: String,
  @Json(name = "actorID") val actorId: String,
  @Json(name = "createdAt") val createdTimestamp: String,

  @Json(name = "contentType") val contentType: String,
  @Json(name = "parentID") val parentId: String,
  @Json(name = "plaintext") val plainText: String?,

  /**
   * Map of userId->seen state.
   */
  @Json(name = "seenStatesByUserID") val seenStatesByUserId: Map<String, ParticipantSeenState>?,

  @Json(name = "unread_notifications") val userIdToHasViewedMap: Map<String, Boolean>?,
  @Json(name = "participantIDs") val participantIds: List<String>?,
  @Json(name = "audienceIDs") val audienceIds: List<String>?,

  /** List of audienceIDs that are external members.*/
  @Json(name = "externalAudienceIDs") val externalAudienceIds: List<String>?,
  @Json(name = "orgID") val orgId: String?,

  @Json(name = "document") override val rawDocument: String?,
  @Json(name = "updateContext") val rawUpdateContext: UpdateContext?,
  @Json(name = "followUpsByUserIDByContentID") val followUpsByUserIdByContentId: Map<String, Map<String, FollowUp>>?,
  @Json(name = "requestItemsByContentID") var requestItemsByContentId: Map<String, List<RequestItem>>?

) : Content, ExpandableItem<ExpandedThread> {

  // A user with no stored entry is UNSEEN; otherwise the stored state is judged against the newest
  // content time, so a new comment can change the result.
  fun seenStateForParticipant(userId: String): ThreadSeenState {
    val status = seenStatesByUserId?.get(userId) ?: return ThreadSeenState.UNSEEN
    return status.getSeenState(latestContentCreationTime)
  }

  // Parsed once, before the fallback update context and simpleDate read it.
  val createdTimeMs: Long = parseIsoTimestamp(createdTimestamp)
  // When the JSON has no updateContext, this reports the author as having started the thread at
  // its creation time.
  val updateContext: UpdateContext
    get() = rawUpdateContext ?: UpdateContext(
      listOf(actorId),
      null,
      ContextType.STARTED_A_THREAD,
      createdTimeMs,
      null,
      ContentType.THREAD
    )

  // The maximum of the thread's creation time and each comment's latest time, e.g. created 1000
  // with comments at 1500 and 1200 gives 1500; it rescans all comments on every read.
  val latestContentCreationTime: Long
    get() {
      var latest = createdTimeMs
      comments?.forEach { comment ->
        if (comment.latestContentCreationTime > latest) {
          latest = comment.latestContentCreationTime
        }
      }
      return latest
    }

  /**
   * Whether the thread is unread for the given user.
   */
  fun isUnreadForUser(userId: String): Boolean {
    // An explicit isRead flag overrides any seen-state data.
    isRead?.let { read -> return !read }
    // A user with no seen-state entry counts as unread.
    val seenState = seenStatesByUserId?.get(userId) ?: return true

    // 1) If not SEEN state, then unread.
    if (seenState.state != ThreadSeenState.SEEN) return true

    // 2) Seen without a lastSeenAtMs counts as read.
    val lastSeenMs = seenState.lastSeenAtMs ?: return false

    // 3) Unread if the user last saw the thread before its latest content was created.
    return lastSeenMs < latestContentCreationTime
  }

  fun isContentMarkedForFollowUpByUser(
    userId: String,
    contentId: String
  ): Boolean {
    // The outer key is the content id and the inner key is the user id; a follow-up counts only
    // while it is not complete.
    val followUp: FollowUp? = followUpsByUserIdByContentId?.get(contentId)?.get(userId)
    if (followUp != null) {
      return !followUp.isComplete
    }
    return false
  }

  /**
   * Whether the thread's parent is a user, i.e. a direct message.
   */
  val isDirect: Boolean = parentType == ContentType.USER

  // Direct threads use "-1" as their parent group id.
  val parentGroupId: String = if (isDirect) {
    "-1"
  } else {
    parentId
  }

  // Adds replies from the loaded comments to numComments, e.g. numComments 3 with comments holding
  // 2 and 0 replies gives 5.
  fun getTotalComments(): Int {
    var answerCount = numComments
    comments?.forEach { answer ->
      answer.replies?.let {
        answerCount += it.size
      }
    }
    return answerCount
  }

  // Searches the thread's own attachments first, then each comment in order, and returns the first
  // match.
  fun attachment(id: String): RenderableAttachment? {
    attachments.find { it.uid == id }?.let { return it }
    comments?.forEach { answer ->
      answer.attachment(id)?.let { return it }
    }
    return null
  }

  /**
   * Drafts keyed by their parent id; drafts without a parent id are skipped.
   */
  val draftsByParentId: Map<String, ContentDraft>? by lazy {
    // When several drafts share a parent id, associateBy keeps the last one.
    drafts?.filter { it.parentId != null }?.associateBy { draft ->
      draft.parentId!!
    }
  }

  fun draftForId(draftId: String): ContentDraft? {
    return drafts?.find { it.uid == draftId }
  }

  fun doesThreadHaveActiveRequestItemForUser(userId: String): Boolean {
    // Reads only the items stored under the thread's own uid; a null flag is treated the same as
    // false.
    val requestItems = requestItemsByContentId?.get(uid)
    return requestItems?.any { requestItem ->
      requestItem.receiverId == userId &&
        requestItem.finishedAt == null &&
        requestItem.isCompleted != true &&
        requestItem.isDeclined != true &&
        requestItem.isClosedByActor != true
    } ?: false
  }

  fun findChildContent(contentId: String): Comment? {
    // An empty id returns null without searching.
    if (contentId.isEmpty()) {
      return null
    }
    // Searches two levels: each comment is checked before its replies, and the first match wins.
    comments?.forEach { comment ->
      // The content is the comment itself.
      if (comment.uid == contentId) {
        return comment
      }
      // The content is one of the comment's replies.
      comment.replies?.find { it.uid == contentId }?.let {
        return it
      }
    }
    return null
  }

  // Merges participants, seen-state users and audience ids, and always adds the author; the set
  // drops duplicates and a new set is built on each call.
  fun allAudienceIds(): MutableSet<String> {
    val ids = mutableSetOf<String>()
    participantIds?.let { ids.addAll(it) }
    seenStatesByUserId?.let { ids.addAll(it.keys) }
    audienceIds?.let { ids.addAll(it) }
    ids.add(actorId)
    return ids
  }

  fun orgName(): String? {
    orgId?.let {
      // An org id of "-3" gives null without a cache lookup.
      if (it != "-3") {
        return ModelCache.OrgCache.instance.getById(it)?.name
      }
      return null
    }
    return null
  }

  fun orderedAttachments(): List<RenderableAttachment> {
    val attachments = mutableListOf<RenderableAttachment>()
    // Flattens the sets in the order orderedAttachmentSets returns them.
    orderedAttachmentSets().forEach { attachments.addAll(it.attachments) }
    return attachments
  }

  // Formatted once at construction, so the text does not change after the object is created.
  val simpleDate: CharSequence = formatShortDate(createdTimeMs)

  fun relativeDate(context: Context, shortened: Boolean = false): CharSequence {
    return formatTimeAgo(context, createdTimeMs, shortened)
  }

  fun parentDisplayName(
    context: Context,
    group: Group?
  ): String {
    // A direct thread always shows the direct label, whatever group is passed; a null group falls
    // back to the placeholder name.
    return if (isDirect) {
      context.getString(R.string.direct_group)
    } else {
      group?.name ?: context.getString(R.string.group_placeholder_name)
    }
  }

  override fun isMoreExpandedThan(other: ExpandedThread): Boolean {
    // True only for a strict superset: fields [a, b] against [a] is true, but [a] against [a] is
    // false.
    return fields.containsAll(other.fields) && fields.size > other.fields.size
  }

  fun threadRequestItemsForUser(userID: String?): List<RequestItem> {
    // Items other users asked of this user; items the user assigned to themself are excluded, and
    // an empty list is returned when there are none.
    return requestItemsByContentId?.get(uid)?.filter { requestItem ->
      requestItem.receiverId == userID && requestItem.actorId != userID
    } ?: return listOf()
  }

  fun threadRequestItemsFromUser(userID: String?): List<RequestItem> {
    // Items this user asked of others, again excluding items the user assigned to themself.
    return requestItemsByContentId?.get(uid)?.filter { requestItem ->
      requestItem.actorId == userID && requestItem.receiverId != userID
    } ?: return listOf()
  }

  fun selfRequestItemsForUser(
    userId: String,
    contentId: String
  ): List<RequestItem> {
    // Unlike the thread-level lookups, this one reads the items of the given content id.
    return requestItemsByContentId?.get(contentId)?.filter { requestItem ->
      requestItem.actorId == userId && requestItem.receiverId == userId
    } ?: listOf()
  }

  fun threadSelfRequestItemForUser(userId: String): RequestItem? {
    // This matches items where the user is both actor and receiver. It returns the first match.
    return requestItemsByContentId?.get(uid)?.find { requestItem ->
      requestItem.actorId == userId && requestItem.receiverId == userId
    }
  }

  fun activeFollowUpsForUser(userId: String): List<FollowUp> {
    val followUpIds: MutableList<FollowUp> = mutableListOf()
    // Collects this user's entry from every content's map, in map iteration order, before
    // incomplete ones are kept.
    followUpsByUserIdByContentId?.forEach { (_, followUps) ->
      val followUp = followUps[userId]
      followUp?.let {
        followUpIds.add(it)
      }
    }
    // Keeps only the follow ups that are not complete.
    return followUpIds.filter { followUp ->
      !followUp.isComplete
    }
  }
}
