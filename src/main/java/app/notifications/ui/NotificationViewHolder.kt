/*
 * Turns one notification entry into a list row: an avatar, a title sentence whose wording depends
 * on the notification type, a subtitle with the display time and optional group name, and either
 * an activity badge or the emoji of a reaction. bind is the single entry point; it calls the four
 * bind helpers in turn and then wires the row click to the delegate. The view references these
 * helpers write to are looked up once when the holder is created and reused each time RecyclerView
 * rebinds the holder to another entry. The title runs through buildActivityText, which maps each
 * type to a formatted String or a SpannableBuilder, and falls back to buildFallbackText when that
 * returns null. The icon helper sets the visibility of both icon views on every path, so a
 * recycled row never keeps a badge or emoji from its previous entry.
 */
package app.notifications.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.EmojiRepository
import app.cache.ModelCache
import app.text.spans.BoldSpans
import app.text.spans.SpannableBuilder
import app.viewutil.getForegroundColor
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.Notification
import com.zentelor.android.data.models.NotificationType
import com.zentelor.android.data.models.User
import com.zentelor.android.data.models.UserList
import com.zentelor.android.ui.widget.ActivityIcon
import de.hdodenhof.circleimageview.CircleImageView

/**
 * ViewHolder for a single notification row (itemView = `item_notification_row`).
 */
class NotificationViewHolder(
    view: View,
    private val delegate: OnNotificationClickListener
) : RecyclerView.ViewHolder(view) {

    /**
     * Receives the Notification of a row when it is tapped; the one instance passed to the
     * constructor is invoked for every notification this holder is later bound to.
     */
    interface OnNotificationClickListener {
        fun onNotificationClick(notification: Notification)
    }

    companion object {
        /**
         * Inflates the row layout with attachToRoot set to false, because RecyclerView attaches
         * item views itself and rejects a view that already has a parent. parent is still passed
         * so the layout params of the row root are resolved against it. The new holder keeps the
         * given delegate for its whole life.
         */
        fun FACTORY(
            inflater: LayoutInflater,
            parent: ViewGroup,
            delegate: OnNotificationClickListener
        ) = NotificationViewHolder(
            inflater.inflate(R.layout.item_notification_row, parent, false),
            delegate
        )
    }

    /**
     * Same Context as itemView.context; every helper below uses it to resolve strings, colors and
     * emoji resources.
     */
    private val context = view.context
    /**
     * Looked up once when the holder is created and reused on every bind, so the row layout must
     * contain each of these ids.
     */
    private val userAvatar = itemView.findViewById<CircleImageView>(R.id.user_avatar)
    private val activityIcon = itemView.findViewById<ActivityIcon>(R.id.activity_icon)
    /**
     * reactionContainer wraps reactionIcon; bindActivityIcon shows it only for a reaction with a
     * usable emoji code and hides it on every other path.
     */
    private val reactionContainer = itemView.findViewById<LinearLayout>(R.id.reaction_container)
    private val reactionIcon = itemView.findViewById<ImageView>(R.id.reaction_icon)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)

    /**
     * Each helper writes to its own views, so their order doesn't change the result; data.user may
     * be null, and bindAvatar and bindTitle each handle that case on their own.
     */
    fun bind(data: NotificationListItem.NotificationEntry) {
        bindAvatar(data.user)
        bindTitle(data.user, data.thread, data.notification, data.group, data.userList)
        bindTimestamp(data)
        bindActivityIcon(data.notification.type, data.notification)

        // Replaced on every bind so a recycled row reports the notification it shows now, not the
        // one it was first bound to.
        itemView.setOnClickListener { delegate.onNotificationClick(data.notification) }
    }

    /**
     * Builds the notification text with the actor name and thread title in bold.
     * For MARK_AS_UNREAD, the actor shows as "You".
     */
    private fun bindTitle(user: User?, thread: ExpandedThread?, notification: Notification, group: Group?, list: UserList?) {
        // Without an actor there is no name to build a sentence around, so the title text is
        // cleared; its visibility is left as the previous bind set it.
        if (user == null) { titleView.text = ""; return }

        // For MARK_AS_UNREAD, show "You" as the actor
        val actorName: String = if (notification.type == NotificationType.MARK_AS_UNREAD) {
            context.getString(R.string.you)
        } else {
            user.firstName
        }

        // A missing thread or thread title gives an empty subject, so type strings that expect a
        // subject still format; e.g. STARTED_A_THREAD with thread == null formats started_a_thread
        // with an empty second argument.
        val subject = thread?.title ?: ""

        // A null result means the type has no dedicated wording, or its content type or context
        // fields matched no case; the else branch below then builds the generic text instead.
        val activityText = buildActivityText(notification, actorName, subject, list)
        if (activityText != null) {
            // Full notification with activity text and bold names
            val builder = SpannableBuilder(activityText)
                .appendStyled(actorName, BoldSpans.bold(), context.getForegroundColor(R.color.iris_near_black))
            // The thread title is styled only when it exists; the empty subject used above for a
            // missing title is never passed on for styling.
            if (thread != null && thread.title != null) {
                builder.appendStyled(thread.title!!, BoldSpans.bold(), context.getForegroundColor(R.color.iris_near_black))
            }
            // The builder is set directly as the text, so the spans it carries are displayed with
            // it.
            titleView.text = builder
            titleView.visibility = View.VISIBLE
        } else {
            // Fallback: generic text, with the thread, group or org as location when known
            val fallbackText = buildFallbackText(notification, thread, group, actorName)
            val builder = SpannableBuilder(fallbackText)
                .appendStyled(actorName, BoldSpans.bold(), context.getForegroundColor(R.color.iris_near_black))
            if (thread != null && thread.title != null) {
                builder.appendStyled(thread.title!!, BoldSpans.bold(), context.getForegroundColor(R.color.iris_near_black))
            }
            titleView.text = builder
            titleView.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the right activity icon based on notification type.
     * Reactions show the first reaction's emoji instead.
     */
    private fun bindActivityIcon(type: NotificationType, notification: Notification) {
        // Reactions replace the activity icon with the reacted emoji
        if (type == NotificationType.REACTED_TO_YOUR_CONTENT) {
            // Each ?. turns a missing context or reactions list into null, and takeIf keeps get(0)
            // from throwing on an empty list.
            val emojiCode = notification.context?.reactions?.takeIf { it.isNotEmpty() }?.get(0)?.emojiCode
            // With no usable emoji code both icon views are hidden and this returns, and the type
            // never reaches the mapping below.
            if (emojiCode.isNullOrBlank()) { activityIcon.visibility = View.GONE; reactionContainer.visibility = View.GONE; return }
            // Exactly one of the two icon views is visible on this path.
            activityIcon.visibility = View.GONE
            reactionContainer.visibility = View.VISIBLE
            // The drawable is resolved from the emoji code through EmojiRepository.getEmojiResId.
            reactionIcon.setImageResource(
                EmojiRepository.getEmojiResId(context, emojiCode)
            )
            return
        }

        // This when is an expression assigned to a value and has no else, so it must list every
        // NotificationType; a new enum constant will not compile until it is placed in one of
        // these groups. E.g. REPLIED_TO_YOUR_COMMENT falls in the fourth group and gets the
        // COMMENT badge.
        val activityType: ActivityIcon.ActivityType? = when (type) {
            NotificationType.MARK_AS_UNREAD -> null
            NotificationType.LIKED_YOUR_CONTENT -> ActivityIcon.ActivityType.HEART
            NotificationType.STARTED_A_THREAD,
            NotificationType.ADDED_YOU_TO_THREAD,
            NotificationType.EDITED_YOUR_THREAD,
            NotificationType.MOVED_A_THREAD,
            NotificationType.MOVED_A_THREAD_INTO_VIEW,
            NotificationType.REQUESTED_ACCESS_TO_A_THREAD,
            NotificationType.ACCEPTED_THREAD_ACCESS_REQUEST -> ActivityIcon.ActivityType.THREAD
            NotificationType.MENTIONED_YOU_IN_THREAD,
            NotificationType.MENTIONED_AT_GROUP_IN_THREAD,
            NotificationType.MENTIONED_YOU_IN_COMMENT,
            NotificationType.MENTIONED_AT_THREAD_IN_COMMENT,
            NotificationType.MENTIONED_AT_GROUP_IN_COMMENT,
            NotificationType.MENTIONED_YOU_IN_REPLY,
            NotificationType.MENTIONED_AT_THREAD_IN_REPLY,
            NotificationType.MENTIONED_AT_GROUP_IN_REPLY,
            NotificationType.MENTIONED_AT_USER_LIST_IN_THREAD,
            NotificationType.MENTIONED_AT_USER_LIST_IN_COMMENT,
            NotificationType.MENTIONED_AT_USER_LIST_IN_REPLY,
            NotificationType.MENTIONED_YOU -> ActivityIcon.ActivityType.MENTION
            NotificationType.COMMENTED_ON_THREAD,
            NotificationType.CREATED_SIBLING_OF_COMMENT_CHAIN_CONTAINING_YOUR_REPLY,
            NotificationType.CREATED_SIBLING_OF_COMMENT_CHAIN_CONTAINING_MENTIONED_REPLY,
            NotificationType.COMMENTED_ON_YOUR_THREAD,
            NotificationType.COMMENTED_ON_YOUR_MENTIONED_THREAD,
            NotificationType.CREATED_SIBLING_OF_MENTIONED_COMMENT,
            NotificationType.CREATED_SIBLING_OF_YOUR_COMMENT,
            NotificationType.COMMENTED_ON_THREAD_YOU_WERE_ADDED_TO,
            NotificationType.REPLIED_ON_THREAD,
            NotificationType.REPLIED_ON_MENTIONED_THREAD,
            NotificationType.CREATED_SIBLING_OF_YOUR_REPLY,
            NotificationType.CREATED_SIBLING_OF_MENTIONED_REPLY,
            NotificationType.REPLIED_TO_SIBLING_OF_COMMENT_CHAIN_CONTAINING_YOUR_REPLY,
            NotificationType.REPLIED_TO_SIBLING_OF_COMMENT_CHAIN_CONTAINING_MENTIONED_REPLY,
            NotificationType.REPLIED_ON_YOUR_THREAD,
            NotificationType.REPLIED_TO_YOUR_COMMENT,
            NotificationType.REPLIED_TO_MENTIONED_COMMENT,
            NotificationType.REPLIED_TO_SIBLING_OF_YOUR_COMMENT,
            NotificationType.REPLIED_TO_SIBLING_OF_MENTIONED_COMMENT,
            NotificationType.CREATED_CONTENT_DIRECTLY_ON_YOUR_CONTENT,
            NotificationType.CREATED_SIBLING_CONTENT,
            NotificationType.CREATED_CONTENT_ON_A_THREAD_YOU_SUBSCRIBE_TO -> ActivityIcon.ActivityType.COMMENT
            // Everything else: no activity icon
            NotificationType.ADDED_A_PROFILE_PIC_FOR_YOU,
            NotificationType.FOLLOW_UP,
            NotificationType.CREATED_CONTENT_INDIRECTLY_ON_YOUR_CONTENT,
            NotificationType.OTHER,
            NotificationType.ADDED_YOU_TO_GROUP,
            NotificationType.ADDED_EXTERNAL_MEMBERS_TO_AN_ORG_GROUP,
            NotificationType.CHANGED_GROUP_PRIVACY_FROM_PRIVATE_TO_PUBLIC,
            NotificationType.CHANGED_GROUP_PRIVACY_FROM_PUBLIC_TO_PRIVATE,
            NotificationType.DELETED_SPACE,
            NotificationType.ARCHIVED_SPACE,
            NotificationType.UNARCHIVED_SPACE,
            NotificationType.REACTED_TO_YOUR_CONTENT,
            NotificationType.JOINED_YOUR_ORG,
            NotificationType.ADDED_YOU_TO_ORG,
            NotificationType.REMOVED_YOUR_ADMIN_PRIVILEGES,
            NotificationType.MADE_YOU_ORG_ADMIN,
            NotificationType.MARKED_YOUR_COMMENT_AS_THE_ANSWER,
            NotificationType.MARKED_YOUR_REPLY_AS_THE_ANSWER,
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_STARTED,
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_COMMENTED_ON,
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_REPLIED_TO,
            NotificationType.REQUESTED_YOUR_RESPONSE,
            NotificationType.CANNOT_COMPLETE_YOUR_REQUEST,
            NotificationType.RESPONSE_REQUEST_REMINDER,
            NotificationType.CREATED_A_REQUEST_FOR_YOU,
            NotificationType.CLOSED_A_REQUEST_FOR_YOU,
            NotificationType.ACCEPTED_YOUR_REQUEST,
            NotificationType.DECLINED_YOUR_REQUEST,
            NotificationType.COMPLETED_YOUR_REQUEST,
            NotificationType.INVITED_YOU_TO_A_THREAD,
            NotificationType.INVITED_YOU_TO_A_SPACE,
            NotificationType.INVITED_YOU_TO_AN_ORG,
            NotificationType.ADDED_YOU_TO_USER_LIST,
            NotificationType.ASSIGNED_YOU_TO_TASK,
            NotificationType.UPDATED_TASK_STATUS,
            NotificationType.EDITED_USER_LIST -> null
        }

        // Reached only for non-reaction types, so the emoji container is hidden here to clear it
        // on a row recycled from a reaction entry.
        reactionContainer.visibility = View.GONE
        if (activityType != null) {
            activityIcon.visibility = View.VISIBLE
            activityIcon.setActivity(activityType, true)
        } else {
            activityIcon.visibility = View.GONE
        }
    }

    private fun bindAvatar(user: User?) {
        // A null user or a null avatarUrl() result is turned into an empty string before loadImage
        // is called, so the avatar is still rebound for such rows.
        loadImage(userAvatar, user?.avatarUrl() ?: "")
    }

    private fun bindTimestamp(data: NotificationListItem.NotificationEntry) {
        // The subtitle is the notification's displayTime for this context, followed by the literal
        // " in " and the group name when the entry has a group; e.g. a group named Design gives
        // the time, then " in Design". The group name is styled with appendStyledInPlace, unlike
        // the title names, which use appendStyled with a color.
        val groupName = data.group?.name
        val time = SpannableBuilder()
            .append(data.notification.displayTime(itemView.context))
        if (groupName != null) {
            time.append(" in ")
                .appendStyledInPlace(groupName, BoldSpans.bold())
        }
        subtitleView.text = time
    }

    private fun appendBoldNames(builder: SpannableBuilder, vararg names: String) {
        // Each name gets the same bold span and near-black color as the actor name in bindTitle;
        // names are handled in argument order, and an empty vararg does nothing.
        for (name in names) {
            builder.appendStyled(name, BoldSpans.bold(), context.getForegroundColor(R.color.iris_near_black))
        }
    }

    private fun buildFallbackText(notification: Notification, thread: ExpandedThread?, group: Group?, actorName: String): String {
        // Location precedence is thread, then group, then the org from the cache; the first one
        // present wins, so a notification with both a thread and a group shows the thread title.
        return when {
            thread != null -> context.getString(R.string.default_notification_with_location, actorName, thread.title)
            group != null -> context.getString(R.string.default_notification_with_location, actorName, group.name)
            // the org id "-3" gets no org lookup
            notification.orgId != null && notification.orgId != "-3" -> {
                // A cache miss falls back to the text without a location, while a cached org with
                // no name still counts as found and formats with an empty location.
                val org = ModelCache.OrgCache.instance.getById(notification.orgId!!)
                if (org != null) context.getString(R.string.default_notification_with_location, actorName, org.name ?: "") else context.getString(R.string.default_notification, actorName)
            }
            else -> context.getString(R.string.default_notification, actorName)
        }
    }

    private fun buildActivityText(notification: Notification, actorName: String, subject: String, list: UserList?): CharSequence? {
        // Returns a String from getString for most types, and a SpannableBuilder where names
        // inside the sentence get styling; both are CharSequence. Types not listed here, such as
        // OTHER and CREATED_CONTENT_INDIRECTLY_ON_YOUR_CONTENT, reach the final else and return
        // null.
        return when (notification.type) {
            NotificationType.FOLLOW_UP -> context.getString(R.string.marked_for_followup, actorName, subject)
            // Reactions pick their wording from contentType; a null contentType is treated as
            // OTHER and returns null, which sends the title to the fallback.
            NotificationType.REACTED_TO_YOUR_CONTENT -> when (notification.contentType ?: ContentType.OTHER) {
                ContentType.THREAD -> context.getString(R.string.reacted_to_thread, actorName, subject)
                ContentType.COMMENT -> context.getString(R.string.reacted_to_comment, actorName, subject)
                ContentType.REPLY -> context.getString(R.string.reacted_to_reply, actorName, subject)
                else -> null
            }
            // Likes choose their wording by parentContentType rather than contentType; null again
            // maps to OTHER and gives null.
            NotificationType.LIKED_YOUR_CONTENT -> when (notification.parentContentType ?: ContentType.OTHER) {
                ContentType.THREAD -> context.getString(R.string.liked_thread, actorName, subject)
                ContentType.COMMENT -> context.getString(R.string.liked_comment, actorName, subject)
                ContentType.REPLY -> context.getString(R.string.liked_reply, actorName, subject)
                else -> null
            }
            // actorName is already the "you" string here, because bindTitle swaps it in for this
            // type before calling.
            NotificationType.MARK_AS_UNREAD -> context.getString(R.string.marked_unread, actorName, subject)
            NotificationType.STARTED_A_THREAD -> context.getString(R.string.started_a_thread, actorName, subject)
            NotificationType.ADDED_YOU_TO_THREAD -> context.getString(R.string.added_you_to_thread, actorName, subject)
            NotificationType.MENTIONED_YOU_IN_THREAD -> context.getString(R.string.mentioned_you_in_thread, actorName, subject)
            NotificationType.MENTIONED_AT_GROUP_IN_THREAD -> context.getString(R.string.mentioned_group_in_thread, actorName, subject)
            NotificationType.EDITED_YOUR_THREAD -> context.getString(R.string.edited_your_thread, actorName, subject)
            NotificationType.MOVED_A_THREAD -> context.getString(R.string.moved_a_thread, actorName, subject)
            // Reuses the moved_a_thread wording, so the two move types read the same.
            NotificationType.MOVED_A_THREAD_INTO_VIEW -> context.getString(R.string.moved_a_thread, actorName, subject)
            NotificationType.REQUESTED_ACCESS_TO_A_THREAD -> context.getString(R.string.requested_access_to_a_thread, actorName, subject)
            NotificationType.ACCEPTED_THREAD_ACCESS_REQUEST -> context.getString(R.string.accepted_thread_access_request, actorName, subject)
            // Several types share one string here and below; e.g.
            // CREATED_SIBLING_OF_COMMENT_CHAIN_CONTAINING_YOUR_REPLY reads as commented_on_thread.
            NotificationType.COMMENTED_ON_THREAD,
            NotificationType.CREATED_SIBLING_OF_COMMENT_CHAIN_CONTAINING_YOUR_REPLY,
            NotificationType.CREATED_SIBLING_OF_COMMENT_CHAIN_CONTAINING_MENTIONED_REPLY -> context.getString(R.string.commented_on_thread, actorName, subject)
            NotificationType.MENTIONED_YOU_IN_COMMENT -> context.getString(R.string.mentioned_you_in_comment, actorName, subject)
            NotificationType.COMMENTED_ON_YOUR_THREAD -> context.getString(R.string.commented_on_your_thread, actorName, subject)
            NotificationType.COMMENTED_ON_YOUR_MENTIONED_THREAD,
            NotificationType.CREATED_SIBLING_OF_MENTIONED_COMMENT -> context.getString(R.string.commented_on_your_mentioned_thread, actorName, subject)
            NotificationType.CREATED_SIBLING_OF_YOUR_COMMENT -> context.getString(R.string.also_commented, actorName, subject)
            NotificationType.COMMENTED_ON_THREAD_YOU_WERE_ADDED_TO -> context.getString(R.string.commented_on_thread_you_were_added_to, actorName, subject)
            NotificationType.MENTIONED_AT_THREAD_IN_COMMENT -> context.getString(R.string.mentioned_thread_in_comment, actorName, subject)
            NotificationType.MENTIONED_AT_GROUP_IN_COMMENT -> context.getString(R.string.mentioned_group_in_comment, actorName, subject)
            NotificationType.REPLIED_ON_THREAD,
            NotificationType.REPLIED_ON_MENTIONED_THREAD,
            NotificationType.CREATED_SIBLING_OF_YOUR_REPLY,
            NotificationType.CREATED_SIBLING_OF_MENTIONED_REPLY,
            NotificationType.REPLIED_TO_SIBLING_OF_COMMENT_CHAIN_CONTAINING_YOUR_REPLY,
            NotificationType.REPLIED_TO_SIBLING_OF_COMMENT_CHAIN_CONTAINING_MENTIONED_REPLY -> context.getString(R.string.replied_on_thread, actorName, subject)
            NotificationType.REPLIED_ON_YOUR_THREAD -> context.getString(R.string.replied_on_your_thread, actorName, subject)
            NotificationType.REPLIED_TO_YOUR_COMMENT -> context.getString(R.string.replied_to_your_comment, actorName, subject)
            NotificationType.REPLIED_TO_MENTIONED_COMMENT -> context.getString(R.string.replied_to_mentioned_comment, actorName, subject)
            NotificationType.REPLIED_TO_SIBLING_OF_YOUR_COMMENT -> context.getString(R.string.also_replied, actorName, subject)
            NotificationType.REPLIED_TO_SIBLING_OF_MENTIONED_COMMENT -> context.getString(R.string.replied_to_sibling_comment, actorName, subject)
            NotificationType.MENTIONED_YOU_IN_REPLY -> context.getString(R.string.mentioned_you_in_reply, actorName, subject)
            NotificationType.MENTIONED_AT_THREAD_IN_REPLY -> context.getString(R.string.mentioned_thread_in_reply, actorName, subject)
            NotificationType.MENTIONED_AT_GROUP_IN_REPLY -> context.getString(R.string.mentioned_group_in_reply, actorName, subject)
            // Profile, group, space, org and admin events format with the actor only; subject
            // isn't passed even when a thread exists.
            NotificationType.ADDED_A_PROFILE_PIC_FOR_YOU -> context.getString(R.string.added_profile_pic_for_you, actorName)
            NotificationType.ADDED_YOU_TO_GROUP -> context.getString(R.string.added_you_to_group, actorName)
            NotificationType.ADDED_EXTERNAL_MEMBERS_TO_AN_ORG_GROUP -> context.getString(R.string.added_externals_to_group, actorName)
            NotificationType.CHANGED_GROUP_PRIVACY_FROM_PRIVATE_TO_PUBLIC -> context.getString(R.string.changed_group_privacy_public, actorName)
            NotificationType.CHANGED_GROUP_PRIVACY_FROM_PUBLIC_TO_PRIVATE -> context.getString(R.string.changed_group_privacy_private, actorName)
            NotificationType.DELETED_SPACE -> context.getString(R.string.deleted_group, actorName)
            NotificationType.ARCHIVED_SPACE -> context.getString(R.string.archived_group, actorName)
            NotificationType.UNARCHIVED_SPACE -> context.getString(R.string.unarchived_group, actorName)
            NotificationType.JOINED_YOUR_ORG -> context.getString(R.string.joined_your_org, actorName)
            NotificationType.ADDED_YOU_TO_ORG -> context.getString(R.string.added_you_to_org, actorName)
            NotificationType.REMOVED_YOUR_ADMIN_PRIVILEGES -> context.getString(R.string.removed_your_admin_privileges, actorName)
            NotificationType.MADE_YOU_ORG_ADMIN -> context.getString(R.string.made_you_admin, actorName)
            // The answer and request types pass both actorName and subject; with no thread,
            // subject is the empty string from bindTitle.
            NotificationType.MARKED_YOUR_COMMENT_AS_THE_ANSWER -> context.getString(R.string.marked_comment_as_answer, actorName, subject)
            NotificationType.MARKED_YOUR_REPLY_AS_THE_ANSWER -> context.getString(R.string.marked_reply_as_answer, actorName, subject)
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_STARTED -> context.getString(R.string.marked_answer_in_your_thread, actorName, subject)
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_COMMENTED_ON -> context.getString(R.string.marked_answer_for_thread_commented, actorName, subject)
            NotificationType.MARKED_AN_ANSWER_FOR_A_THREAD_YOU_REPLIED_TO -> context.getString(R.string.marked_answer_for_thread_replied, actorName, subject)
            NotificationType.REQUESTED_YOUR_RESPONSE -> context.getString(R.string.requested_your_response, actorName, subject)
            NotificationType.CANNOT_COMPLETE_YOUR_REQUEST -> context.getString(R.string.cannot_complete_request, actorName, subject)
            NotificationType.RESPONSE_REQUEST_REMINDER -> context.getString(R.string.response_request_reminder, actorName, subject)
            NotificationType.CREATED_A_REQUEST_FOR_YOU -> context.getString(R.string.created_a_request, actorName, subject)
            NotificationType.CLOSED_A_REQUEST_FOR_YOU -> context.getString(R.string.closed_a_request, actorName, subject)
            NotificationType.ACCEPTED_YOUR_REQUEST -> context.getString(R.string.accepted_your_request, actorName, subject)
            NotificationType.DECLINED_YOUR_REQUEST -> context.getString(R.string.declined_your_request, actorName, subject)
            NotificationType.COMPLETED_YOUR_REQUEST -> context.getString(R.string.completed_your_request, actorName, subject)
            // Invitations format with the actor only.
            NotificationType.INVITED_YOU_TO_A_THREAD -> context.getString(R.string.invited_you_to_thread, actorName)
            NotificationType.INVITED_YOU_TO_A_SPACE -> context.getString(R.string.invited_you_to_group, actorName)
            NotificationType.INVITED_YOU_TO_AN_ORG -> context.getString(R.string.invited_you_to_org, actorName)
            // With a known list, the list name is the second format argument and is styled inside
            // the sentence; without one, the placeholder wording takes only the actor.
            NotificationType.ADDED_YOU_TO_USER_LIST -> {
                if (list != null) {
                    val fullText = context.getString(R.string.added_to_user_list, actorName, list.name)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, list.name) }
                } else {
                    context.getString(R.string.added_to_user_list_placeholder, actorName)
                }
            }
            // Actor and subject are both styled here, and bindTitle then wraps this result in its
            // own builder and applies the actor and thread-title styling again.
            NotificationType.ASSIGNED_YOU_TO_TASK -> {
                val fullText = context.getString(R.string.assigned_task, actorName, subject)
                SpannableBuilder(fullText)
                    .also { builder ->
                        appendBoldNames(builder, actorName)
                        appendBoldNames(builder, subject)
                    }
            }
            // Needs both status fields from notification.context; if either is missing, it returns
            // null and the title uses the fallback. E.g. previousStatus Open and newStatus Done
            // format updated_task_status with actor, Open, Done and subject in that order, and
            // each of the four is styled.
            NotificationType.UPDATED_TASK_STATUS -> {
                val nc = notification.context
                val newStatus = nc?.status
                val previousStatus = nc?.previousStatus
                if (newStatus != null && previousStatus != null) {
                    val fullText = context.getString(R.string.updated_task_status, actorName, previousStatus, newStatus, subject)
                    SpannableBuilder(fullText)
                        .also { builder ->
                            appendBoldNames(builder, actorName)
                            appendBoldNames(builder, previousStatus)
                            appendBoldNames(builder, newStatus)
                            appendBoldNames(builder, subject)
                        }
                } else {
                    null
                }
            }
            // Thread, comment and reply mentions of a list share one shape: with the list known,
            // its name is the second format argument and is styled; otherwise a placeholder string
            // takes only actor and subject.
            NotificationType.MENTIONED_AT_USER_LIST_IN_THREAD -> {
                if (list != null) {
                    val fullText = context.getString(R.string.mentioned_user_list_in_thread, actorName, list.name, subject)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, list.name) }
                } else {
                    context.getString(R.string.mentioned_user_list_in_thread_placeholder, actorName, subject)
                }
            }
            NotificationType.MENTIONED_AT_USER_LIST_IN_COMMENT -> {
                if (list != null) {
                    val fullText = context.getString(R.string.mentioned_user_list_in_comment, actorName, list.name, subject)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, list.name) }
                } else {
                    context.getString(R.string.mentioned_user_list_in_comment_placeholder, actorName, subject)
                }
            }
            NotificationType.MENTIONED_AT_USER_LIST_IN_REPLY -> {
                if (list != null) {
                    val fullText = context.getString(R.string.mentioned_user_list_in_reply, actorName, list.name, subject)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, list.name) }
                } else {
                    context.getString(R.string.mentioned_user_list_in_reply_placeholder, actorName, subject)
                }
            }
            // Checks the fullest combination first: all three fields give the name-and-description
            // text, old and new names give the name text, a new description plus a known list
            // gives the description text, and anything else returns null. E.g. newName Design,
            // oldName UX and no newDesc take the second branch.
            NotificationType.EDITED_USER_LIST -> {
                val nc = notification.context
                val newName = nc?.updatedName
                val newDesc = nc?.updatedDescription
                val oldName = nc?.previousName
                if (newName != null && newDesc != null && oldName != null) {
                    val fullText = context.getString(R.string.edited_user_list_name_and_description, actorName, oldName, newName, newDesc)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, newName, newDesc, oldName) }
                } else if (newName != null && oldName != null) {
                    val fullText = context.getString(R.string.edited_user_list_name, actorName, oldName, newName)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, newName, oldName) }
                } else if (newDesc != null && list != null) {
                    // No previous name is required on this branch, so the current list name stands
                    // in the sentence where the old name appears in the others.
                    val fullText = context.getString(R.string.edited_user_list_description, actorName, list.name, newDesc)
                    SpannableBuilder(fullText)
                        .also { appendBoldNames(it, list.name, newDesc) }
                } else {
                    null
                }
            }
            NotificationType.CREATED_CONTENT_DIRECTLY_ON_YOUR_CONTENT -> {
                // This when has no ?: OTHER default, but a null contentType still reaches else and
                // returns null, just as in the defaulted cases.
                when (notification.contentType) {
                    ContentType.COMMENT -> context.getString(R.string.commented_on_your_thread, actorName, subject)
                    ContentType.THREAD -> context.getString(R.string.replied_to_your_comment, actorName, subject)
                    else -> null
                }
            }
            NotificationType.CREATED_SIBLING_CONTENT -> {
                // REPLY and any other content type return null here, so only COMMENT and THREAD
                // siblings get dedicated wording.
                when (notification.contentType ?: ContentType.OTHER) {
                    ContentType.COMMENT -> context.getString(R.string.also_commented, actorName, subject)
                    ContentType.THREAD -> context.getString(R.string.also_replied, actorName, subject)
                    else -> null
                }
            }
            // Reuses the wording of the specific MENTIONED_YOU_IN_* types, chosen by the content
            // that holds the mention.
            NotificationType.MENTIONED_YOU -> {
                when (notification.contentType) {
                    ContentType.COMMENT -> context.getString(R.string.mentioned_you_in_comment, actorName, subject)
                    ContentType.THREAD -> context.getString(R.string.mentioned_you_in_thread, actorName, subject)
                    ContentType.REPLY -> context.getString(R.string.mentioned_you_in_reply, actorName, subject)
                    else -> null
                }
            }
            // Only comments and replies have wording here; a thread or null contentType returns
            // null and uses the fallback text.
            NotificationType.CREATED_CONTENT_ON_A_THREAD_YOU_SUBSCRIBE_TO -> {
                when (notification.contentType) {
                    ContentType.COMMENT -> context.getString(R.string.commented_on_subscription, actorName, subject)
                    ContentType.REPLY -> context.getString(R.string.replied_to_subscription, actorName, subject)
                    else -> null
                }
            }
            else -> null
        }
    }
}
