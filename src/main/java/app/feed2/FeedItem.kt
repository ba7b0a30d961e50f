/*
 * Defines the row models for feed-style lists. Each subtype answers two questions from
 * DiffableItem: whether another item is the same row (isItemTheSame) and whether its shown data is
 * unchanged (areContentsTheSame). In most subtypes, the content check repeats the identity fields
 * and then compares the rest. Several rows derive display text once, in their property
 * initializers, from the thread, request and user they hold, while date and name labels are built
 * on demand from a Context.
 */
package app.feed2

import android.content.Context
import app.core.TimeFormatKt.parseIsoTimestamp
import app.core.TimeFormatKt.relativeDateTime
import app.core.TimeFormatKt.relativeTimeSpan
import com.zentelor.android.R
import com.zentelor.android.data.models.Comment
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.ContextType
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.User
import draleza.DiffableItem

sealed class FeedItem : DiffableItem {
    /**
     * A single object, so any EmptyItem is the same row and content equality reduces to the type
     * check.
     */
    object EmptyItem : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is EmptyItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = isItemTheSame(otherItem)
    }

    class TitleItem @JvmOverloads constructor(val titleRes: Int, val subtitleRes: Int, val iconRes: Int = R.drawable.background_alchemy_circle_iris) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is TitleItem && titleRes == otherItem.titleRes
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is TitleItem &&
                isItemTheSame(otherItem) &&
                subtitleRes == otherItem.subtitleRes
    }

    /**
     * Any two template lists count as the same row; a change is detected only through list
     * equality of templates.
     */
    class TemplateListItem(val templates: List<DefaultThreadTemplate>) : FeedItem() {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is TemplateListItem && templates == otherItem.templates
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is TemplateListItem
    }

    class ThreadItem(
        private val threadId: String,
        val thread: ExpandedThread?,
        val user: User?,
        private val group: Group?,
    ) : FeedItem() {
        val title: String? = thread?.title
        /**
         * Built once at construction; newlines become spaces, so "Hi\nthere" shows as "Hi there".
         * It is null when there is no thread or extractSnippet returns null.
         */
        val snippet: String? = extractSnippet()?.replace('\n', ' ')
        val totalComments: Int = thread?.getTotalComments() ?: 0

        val avatarUrl: String = user?.avatarUrl() ?: ""

        /**
         * Only a comment update with a non-null actorId yields text: its plaintext, or "" when
         * that is null. A comment with a null actorId gives null, as does any other context type.
         */
        private fun extractSnippet(): String? {
            val thread = this.thread
            if (thread == null) return null
            return when (thread.updateContext.contextType) {
                ContextType.COMMENT_ON_THREAD -> if (thread.updateContext.actorId != null) thread.updateContext.plaintext ?: "" else null
                else -> {
                    // Other update types show no snippet
                    thread.plainText
                    null
                }
            }
        }

        /**
         * Returns "" when there is no thread or created timestamp, or when relativeDateTime yields
         * null; otherwise the parsed ISO timestamp is formatted by relativeDateTime.
         */
        fun getCreatedLabel(c: Context): CharSequence {
            val cts = thread?.createdTimestamp ?: return ""
            val d =  parseIsoTimestamp(cts)
            return relativeDateTime(c, d) ?: ""
        }

        /**
         * Empty when there is no thread; otherwise the thread resolves the name, with the possibly
         * null group passed along.
         */
        fun getParentDisplayName(c: Context): String = thread?.parentDisplayName(c, group) ?: ""

        /**
         * Identity rests on threadId alone, a non-null constructor argument, so a row keeps its
         * identity even when thread is null.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is ThreadItem &&
                otherItem.threadId == threadId
        /**
         * The private group and threadId are compared as well, so a group change refreshes the row
         * even with title and snippet unchanged.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is ThreadItem &&
                otherItem.thread == thread &&
                otherItem.threadId == threadId &&
                otherItem.user == user &&
                otherItem.group == group
    }

    class CommentItem(
        val threadId: String,
        private val thread: ExpandedThread?,
        private val user: User?,
        private val group: Group?,
    ) : FeedItem() {
        val title: String? = thread?.title
        val plaintext: String? = thread?.updateContext?.plaintext

        val avatarUrl: String = user?.avatarUrl() ?: ""

        /**
         * Set only when the update points at a comment or reply; other content types, or a missing
         * thread or context, give null.
         */
        val contentId: String? = thread?.updateContext?.takeIf { it.contentType == ContentType.COMMENT || it.contentType == ContentType.REPLY}?.contentId

        /**
         * run lets a missing thread or update context exit early with "" via return@run. Otherwise
         * the action string for the context type is filled with the user's first name, or with the
         * placeholder name when user or first name is null.
         */
        fun getActorLabel(c: Context): String = run {
            val actor = user?.firstName ?: c.getString(R.string.user_placeholder_name)
            when (thread?.updateContext?.contextType ?: return@run "") {
                ContextType.COMMENT_ON_THREAD -> c.getString(R.string.update_context_action_commented, actor)
                ContextType.STARTED_A_THREAD -> c.getString(R.string.update_context_action_posted, actor)
                ContextType.EDITED_A_THREAD -> c.getString(R.string.update_context_action_edited, actor)
                ContextType.OTHER -> c.getString(R.string.update_context_other, actor)
            }
        }

        fun getGroupParentDisplayName(c: Context): String = thread?.parentDisplayName(c, group) ?: ""

        /**
         * Identity is by threadId, so two comment rows on the same thread count as the same row.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is CommentItem && otherItem.threadId == threadId
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is CommentItem &&
                otherItem.thread == thread &&
                otherItem.threadId == threadId &&
                otherItem.user == user &&
                otherItem.group == group
    }

    /**
     * pinned has a default but sits before muted and hidden, which have none, so a caller that
     * leaves pinned out must pass muted and hidden by name.
     */
    class UserItem(
        val uid: String,
        val thread: ExpandedThread?,
        val user: User?,
        val group: Group?,
        val pinned: Boolean = false,
        val muted: Boolean,
        val hidden: Boolean
    ) : FeedItem() {
        /**
         * uid alone decides identity; contents add the thread, user, group and all three flags.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is UserItem && otherItem.uid == uid
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is UserItem &&
                otherItem.uid == uid &&
                otherItem.thread == thread &&
                otherItem.user == user &&
                otherItem.group == group &&
                muted == otherItem.muted &&
                hidden == otherItem.hidden &&
                pinned == otherItem.pinned
    }

    /**
     * Any two GroupItems are the same row. Contents compare the nested lists with list equality,
     * which for these FeedItem classes falls back to reference equality, since none of them
     * overrides equals.
     */
    class GroupItem(val items: List<FeedItem>) : FeedItem() {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is GroupItem && otherItem.items == items
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is GroupItem
    }

    class RequestRowItem(
        val thread: ExpandedThread?,
        val request: RequestItem?,
        val user: User?,
        private val group: Group?,
        val isCollapsed: Boolean
    ) : FeedItem() {
        /**
         * Empty when request or its timestamp is null, or when relativeDateTime yields null;
         * otherwise the parsed ISO timestamp is formatted by relativeDateTime.
         */
        fun getTimestampLabel(c: Context): CharSequence {
            val cts = request?.timestamp ?: return ""
            val d =  parseIsoTimestamp(cts)
            return relativeDateTime(c, d) ?: ""
        }

        /**
         * Null and "" both end as ""; any other value is parsed as an ISO timestamp and rendered
         * through relativeTimeSpan.
         */
        fun getEndDateLabel(): String {
            val edt = request?.endDate
            if (edt == "" || edt == null) return ""
            val d = parseIsoTimestamp(edt)
            return relativeTimeSpan(d).toString()
        }

        fun getParentDisplayName(c: Context): String = thread?.parentDisplayName(c, group) ?: ""

        /**
         * Null when the request targets the thread itself: thread uid "t1" with contentId "t1"
         * gives null, while contentId "c5" gives "c5". Both sides null, as with no thread and no
         * request, also gives null.
         */
        val contentId: String? = if (thread?.uid == request?.contentId) null else request?.contentId
        val title = thread?.title ?: ""
        /**
         * Computed at construction, after the constructor has set request and thread, with
         * newlines turned into spaces.
         */
        val summary = buildSummary().replace('\n', ' ')
        val avatarUrl: String = user?.avatarUrl() ?: ""
        /**
         * Always the inverse of isCollapsed, read on each access.
         */
        val isExpanded: Boolean get() = !isCollapsed

        /**
         * When contentId equals threadId, including both being null when request is null, the
         * thread's own text is used. Otherwise the matching comment or reply supplies the text,
         * and "" is returned when none matches.
         */
        private fun buildSummary(): String {
            val contentId = request?.contentId
            if (contentId == request?.threadId) {
                return thread?.plainText ?: ""
            }

            // Search top-level comments together with their nested replies
            val replies = mutableListOf<Comment>()
            thread?.comments.orEmpty()
                .forEach {
                    // Each top-level comment is added after its flattened replies, so find returns
                    // the first uid match in that order across this thread's comments.
                    replies.addAll(it.flattened.toMutableList().apply { add(it) })
                }
            return replies.find { it.uid == contentId }?.plaintext ?: ""
        }

        /**
         * Identity is the request uuid, so two rows that both lack a request, or a uuid, compare
         * as the same row.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is RequestRowItem && otherItem.request?.uuid == request?.uuid
        /**
         * isCollapsed is part of the contents, so expanding or collapsing a row reports a content
         * change while identity stays the same.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is RequestRowItem &&
                    otherItem.thread == thread &&
                    otherItem.request == request &&
                    otherItem.user == user &&
                    otherItem.group == group &&
                    otherItem.contentId == contentId &&
                    otherItem.isCollapsed == isCollapsed
    }

    /**
     * Any two ActionItems are the same row; count, action and titleRes decide whether contents
     * changed.
     */
    class ActionItem(val count: Int, val action: ActionType, val titleRes: Int) : FeedItem() {
        enum class ActionType {
            DISMISS,
            SEE_ALL
        }
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is ActionItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is ActionItem && otherItem.count == count && otherItem.action == action && otherItem.titleRes == titleRes
    }

    /**
     * Any TextItem matches any other as a row; only the text, which may be null, is compared as
     * content.
     */
    class TextItem(val text: String?) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is TextItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is TextItem && otherItem.text == text
    }

    /**
     * Both checks compare only titleRes, so two rows that are the same item always have equal
     * contents.
     */
    class ResourceTitleItem(val titleRes: Int) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is ResourceTitleItem && otherItem.titleRes == titleRes
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is ResourceTitleItem && otherItem.titleRes == titleRes
    }

    /**
     * Any two setting rows count as the same row; groupId, enabled and setting are compared as
     * content.
     */
    class GroupSettingItem(val groupId: String, val enabled: Boolean, val setting: GroupNotificationSetting?) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is GroupSettingItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is GroupSettingItem && otherItem.groupId == groupId && otherItem.enabled == enabled && otherItem.setting == setting
    }

    /**
     * Any two UserInfoItems share identity; the user and the three text fields are compared as
     * content.
     */
    class UserInfoItem(val user: User?, val name: String?, val role: String?, val location: String?) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is UserInfoItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is UserInfoItem  &&
                otherItem.user == user &&
                otherItem.name == name &&
                otherItem.role == role &&
                otherItem.location == location
    }

    /**
     * The constructor is protected and every property has a private setter, so the values stay at
     * their initial nulls and false unless set from within the class.
     */
    class EditableCommentItem protected constructor() : FeedItem() {
        var draft: String? = null
            private set
        var commentUid: String? = null
            private set
        var comment: Comment? = null
            private set
        var thread: ExpandedThread? = null
            private set
        var user: User? = null
            private set
        var group: Group? = null
            private set
        var editing: Boolean = false
            private set

        /**
         * Identity is by commentUid, so rows whose commentUid is null all match each other.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is EditableCommentItem && otherItem.commentUid == commentUid
        /**
         * draft is not among the compared fields, so a change to draft alone reports equal
         * contents.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is EditableCommentItem && otherItem.commentUid == commentUid && otherItem.thread == thread && otherItem.user == user && otherItem.group == group && otherItem.comment == comment && otherItem.editing == editing
    }

    /**
     * Any two CountItems are the same row; the nullable badge is compared like the other fields.
     */
    class CountItem(val titleRes: Int, val count: Int, val colorRes: Int, val badge: Int?) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is CountItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is CountItem && otherItem.titleRes == titleRes && otherItem.count == count && otherItem.colorRes == colorRes && otherItem.badge == badge
    }

    /**
     * A single object, so the identity check also serves as the content check.
     */
    object FooterItem : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is FooterItem
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = isItemTheSame(otherItem)
    }

    /**
     * Identity is the private uid; contents compare it together with the five nullable display
     * fields.
     */
    class LinkItem(private val uid: String, val label: String?, val subtitle: String?, val caption: String?, val target: String?, val icon: String?) : FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is LinkItem && otherItem.uid == uid
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = otherItem is LinkItem && otherItem.uid == uid && otherItem.label == label && otherItem.subtitle == subtitle && otherItem.icon == icon && otherItem.caption == caption && otherItem.target == target
    }

}
