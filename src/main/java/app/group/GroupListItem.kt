/*
 * Models every row of a group drawer list as one sealed hierarchy: section headers, templates,
 * pinned threads, member rows, a member count row and action rows. Each subclass answers the two
 * DiffableItem questions: isItemTheSame decides identity and areContentsTheSame decides whether
 * the visible state changed. A list differ can use them to tell moves from updates. Headers also
 * build their title from a Context. Member, count and action rows report a position, a count and a
 * label through PositionedItem.
 */
package app.group

import android.content.Context
import com.zentelor.android.R
import com.zentelor.android.data.models.ThreadTemplate
import draleza.DiffableItem
import draleza.DrawerSectionHeaderViewHolder
import draleza.PositionedItem

sealed class GroupListItem : DiffableItem {

    /**
     * Headers hold no row data beyond an optional count, and each resolves its title only when
     * handed a Context, so the list itself can be built without one.
     */
    sealed class ContextHeaderItem : GroupListItem(), DrawerSectionHeaderViewHolder.SectionItem {

        object TemplatesHeader : ContextHeaderItem() {

            /**
             * As a singleton, identity is just the type check, and there is no content to compare,
             * so areContentsTheSame below reuses it; ActionsHeader follows the same pattern.
             */
            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is TemplatesHeader
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return isItemTheSame(otherItem)
            }

            override fun resolveTitle(context: Context): CharSequence {
                return context.getString(R.string.context_bar_header_templates)
            }
        }

        object ActionsHeader : ContextHeaderItem() {

            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is ActionsHeader
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return isItemTheSame(otherItem)
            }

            override fun resolveTitle(context: Context): CharSequence {
                return context.getString(R.string.context_bar_header_actions)
            }
        }

        class PinnedCountHeader(private val count: Int) : ContextHeaderItem() {

            /**
             * Identity ignores count, so a pinned header whose count goes from 2 to 3 stays the
             * same item, and areContentsTheSame then reports it as changed.
             */
            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is PinnedCountHeader
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is PinnedCountHeader && otherItem.count == count
            }

            /**
             * count is passed twice: first to pick the plural form, then as the format argument
             * that fills in the number, so 1 and 5 can read differently.
             */
            override fun resolveTitle(context: Context): CharSequence {
                return context.resources.getQuantityString(
                    R.plurals.context_bar_header_pinned_threads,
                    count,
                    count
                )
            }
        }

        /**
         * Follows the same identity and content rules as PinnedCountHeader, applied to the member
         * total.
         */
        class MembersCountHeader(private val count: Int) : ContextHeaderItem() {

            override fun isItemTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is MembersCountHeader
            }

            override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
                return otherItem is MembersCountHeader && otherItem.count == count
            }

            override fun resolveTitle(context: Context): CharSequence {
                return context.resources.getQuantityString(
                    R.plurals.context_bar_header_members,
                    count,
                    count
                )
            }
        }
    }

    class TemplateItem(
        val template: ThreadTemplate,
        val avatarUrl: String?,
    ) : GroupListItem() {

        /**
         * Identity follows template.uid, while contents compare the template through its equals
         * plus the avatar URL, so an edited template with an unchanged uid counts as an update
         * rather than a new row.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TemplateItem && otherItem.template.uid == template.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TemplateItem
                && otherItem.template == template
                && otherItem.avatarUrl == avatarUrl
        }
    }

    class PinnedThreadItem(
        val uid: String,
        val title: String?,
        val subtitle: String?,
    ) : GroupListItem() {

        /**
         * Identity is the thread uid alone; areContentsTheSame adds title and subtitle, so a
         * renamed thread is updated in place.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is PinnedThreadItem && otherItem.uid == uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is PinnedThreadItem
                && otherItem.uid == uid
                && otherItem.title == title
                && otherItem.subtitle == subtitle
        }
    }

    /**
     * position and count are handed to PositionedItem and also take part in content equality
     * below.
     */
    class GroupMemberSectionItem(
        val uid: String,
        val avatarUrl: String?,
        val subtitle: String?,
        private val position: Int,
        private val count: Int
    ) : GroupListItem(), PositionedItem {

        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        /**
         * Every member row and every MemberCountItem return this same string as label and id, so
         * they report one shared section rather than ids per row.
         */
        override fun getLabel(): String = "GroupContextMemberSectionDecorator.SECTION"

        override fun getItemId(): String = "GroupContextMemberSectionDecorator.SECTION"

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is GroupMemberSectionItem && otherItem.uid == uid
        }

        /**
         * position and count are compared too, so inserting a member ahead of this one, shifting
         * it from 1 to 2, marks it changed even though uid, subtitle and avatar are the same.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is GroupMemberSectionItem
                && otherItem.uid == uid
                && otherItem.subtitle == subtitle
                && otherItem.avatarUrl == avatarUrl
                && otherItem.position == position
                && otherItem.count == count
        }
    }

    class MemberCountItem(
        val memberCount: Int,
        private val position: Int,
        private val count: Int
    ) : GroupListItem(), PositionedItem {

        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        override fun getLabel(): String = "GroupContextMemberSectionDecorator.SECTION"

        override fun getItemId(): String = "GroupContextMemberSectionDecorator.SECTION"

        /**
         * Both checks compare only memberCount: going from 4 to 5 makes the old and new rows
         * different items, and a change in position or count alone is never seen as a content
         * change.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is MemberCountItem && otherItem.memberCount == memberCount
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is MemberCountItem && otherItem.memberCount == memberCount
        }
    }

    class DrawerActionItem(
        val groupId: String,
        val groupAction: GroupAction,
        private val position: Int,
        private val count: Int
    ) : GroupListItem(), PositionedItem {

        override fun getPosition(): Int = position

        override fun getCount(): Int = count

        /**
         * Action rows use their own section string, separate from the one shared by member rows.
         */
        override fun getLabel(): String = "DrawerActionSectionDecorator.SECTION"

        override fun getItemId(): String = "DrawerActionSectionDecorator.SECTION"

        /**
         * Any two DrawerActionItem instances count as the same item; only groupAction and groupId
         * in areContentsTheSame tell two actions apart.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DrawerActionItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is DrawerActionItem
                && otherItem.groupAction == groupAction
                && otherItem.groupId == groupId
        }
    }
}
