/*
 * Defines the row models for the drawer list, each answering the two diff checks of DiffableItem:
 * isItemTheSame decides whether two rows are the same entry, and areContentsTheSame decides
 * whether that entry must be redrawn. Header rows resolve their title from a Context when asked
 * instead of storing text. Attachment, attachment-count and action rows also report a position and
 * count within their section, plus a fixed section id and label that PositionedItem consumers can
 * group by. Because the hierarchy is sealed, a when over row kinds covers every case without an
 * else branch.
 */
package app.drawer

import android.content.Context
import app.ui.audience.AudienceEntry
import app.ui.audience.AudienceType
import com.zentelor.android.R
import com.zentelor.android.data.models.RenderableAttachment
import com.zentelor.android.data.models.ThreadSeenState
import draleza.DiffableItem
import draleza.DrawerSectionHeaderViewHolder.SectionItem
import draleza.PositionedItem

sealed class DrawerItem : DiffableItem {

    /**
     * Headers are also SectionItems, so each one builds its title from resources on every call
     * rather than holding a string.
     */
    sealed class DrawerHeaderItem : DrawerItem(), SectionItem {
        /**
         * As a singleton, any ActionsHeader matches any other in both checks, since it has no
         * changing content.
         */
        object ActionsHeader : DrawerHeaderItem() {
            override fun resolveTitle(context: Context): CharSequence = context.getString(R.string.context_bar_header_actions)

            override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem is ActionsHeader

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean = isItemTheSame(otherItem)
        }

        /**
         * Identity is the audience type alone, so a count going from 3 to 4 for the same type
         * counts as the same header with changed contents, and the title is rebuilt with
         * getTitle(context, 4).
         */
        class SectionTypeHeader(private val sectionType: AudienceType,
                                private val count: Int) : DrawerHeaderItem() {
            override fun resolveTitle(context: Context): CharSequence {
                return sectionType.getTitle(context, count)
            }

            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is SectionTypeHeader && otherItem.sectionType == sectionType
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is SectionTypeHeader && otherItem.sectionType == sectionType && otherItem.count == count
            }
        }

        /**
         * Any two attachments headers match as the same item, and only the count marks a content
         * change; the plural string picks its form from that count, as with 1 versus 5.
         */
        class AttachmentsCountHeader(private val count: Int) : DrawerHeaderItem() {
            override fun resolveTitle(context: Context): CharSequence {
                return context.resources.getQuantityString(R.plurals.attachments_count, count, count)
            }

            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is AttachmentsCountHeader
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is AttachmentsCountHeader && otherItem.count == count
            }
        }
    }

    /**
     * Any two attachment rows match as the same item, so a different attachment in the slot shows
     * up as a content change, found by comparing uid rather than the whole attachment.
     */
    class AttachmentItem(val attachment: RenderableAttachment,
                         private val position: Int,
                         private val count: Int) : DrawerItem(), PositionedItem {
        /**
         * Position and count place the row within its section; both are fixed at construction and
         * take no part in either diff check.
         */
        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        /**
         * Every attachment row and attachment-count row returns this same constant as id and
         * label, so they fall into one section.
         */
        override fun getItemId(): String = "DrawerAttachmentSectionDecorator.ATTACHMENTS_SECTION"

        override fun getLabel(): String = "DrawerAttachmentSectionDecorator.ATTACHMENTS_SECTION"

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentItem && otherItem.attachment.uid == attachment.uid
        }
    }

    /**
     * Any instance matches any other as the same item, and only a different attachmentCount marks
     * a content change.
     */
    class AttachmentCountItem(val attachmentCount: Int,
                              private val position: Int,
                              private val count: Int) : DrawerItem(), PositionedItem {
        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        override fun getItemId(): String = "DrawerAttachmentSectionDecorator.ATTACHMENTS_SECTION"

        override fun getLabel(): String = "DrawerAttachmentSectionDecorator.ATTACHMENTS_SECTION"

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentCountItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AttachmentCountItem && otherItem.attachmentCount == attachmentCount
        }
    }

    /**
     * Identity follows userId, while redraws follow title, avatar, seen state and pin flag; userId
     * itself is never compared for contents.
     */
    class ThreadItem(private val userId: String,
                     val avatarUrl: String?,
                     val title: String?,
                     override val seenState: ThreadSeenState,
                     override val isPinned: Boolean) : DrawerItem(), AudienceEntry {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ThreadItem
                    && otherItem.title == title
                    && otherItem.avatarUrl == avatarUrl
                    && otherItem.seenState == seenState
                    && otherItem.isPinned == isPinned
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ThreadItem && otherItem.userId == userId
        }
    }

    /**
     * Any two audience rows match as the same item; a different count or audience type is a
     * content change.
     */
    class AudienceItem(val count: Int,
                       val audienceType: AudienceType) : DrawerItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AudienceItem && otherItem.count == count && otherItem.audienceType == audienceType
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AudienceItem
        }
    }

    /**
     * Any two action rows match as the same item, and equality of threadAction alone decides
     * whether contents changed.
     */
    class ThreadActionItem(threadId: String,
                           val threadAction: ThreadAction,
                           private val position: Int,
                           private val count: Int) : DrawerItem(), PositionedItem {
        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ThreadActionItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ThreadActionItem && otherItem.threadAction == threadAction
        }

        /**
         * Action rows share their own constant id and label, separate from the one used by the
         * attachment rows.
         */
        override fun getItemId(): String = "DrawerActionSectionDecorator.SECTION"

        override fun getLabel(): String = "DrawerActionSectionDecorator.SECTION"
    }
}
