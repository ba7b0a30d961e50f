/*
 * Maps each FeedItem subtype to a view type constant, creates the matching holder for that type
 * and binds the item into it. The three when blocks must change together: a new item kind needs a
 * constant, a branch in getItemViewType, a factory in onCreateViewHolder and a bind branch. User
 * items and editable comments share the UPDATE type and the same holder class but use different
 * bind methods. The router is passed to the holder factories that take it, and to thread rows at
 * bind time.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.editprofile.ProfileHeaderViewHolder
import app.groups2.ArchivedHeaderViewHolder
import app.groups2.GroupHeaderViewHolder
import app.ui.drawable.GettingStartedViewHolder
import draleza.DiffItemCallback
import draleza.SectionHeaderViewHolder

/**
 * Supports updates, resource titles and links.
 */
class NotificationsAdapter(
    private val delegate: HomeScreenRouter
) : ListAdapter<FeedItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // Branches are checked in order, so an item matching more than one check would take the
        // earlier type.
        return when {
            item is FeedItem.UserItem -> UPDATE
            item is FeedItem.FooterItem -> FOOTER
            item is FeedItem.ResourceTitleItem -> RES_TITLE
            item is FeedItem.LinkItem -> LINK
            item is FeedItem.GroupItem -> GROUP
            // Sharing UPDATE with UserItem lets both kinds reuse the same pool of thread row
            // holders.
            item is FeedItem.EditableCommentItem -> UPDATE
            item is FeedItem.ActionItem -> ACTION
            item is FeedItem.TemplateListItem -> TEMPLATES
            item is FeedItem.GroupSettingItem -> GROUP_SETTING
            item is FeedItem.UserInfoItem -> ARCHIVED_SETTING
            item is FeedItem.CountItem -> COUNT_SETTING
            item is FeedItem.TextItem -> TEXT_SETTING
            else -> throw IllegalArgumentException("Unrecognized item type: ${getItem(position)}")
        }
    }

    /**
     * Each bind uses a safe cast, so a holder of the wrong class skips binding instead of
     * throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when {
            item is FeedItem.UserItem -> {
                (holder as? ThreadRowViewHolder)?.bindUpdate(item, delegate)
            }
            // Same holder class as UserItem, but bound through bindThread.
            item is FeedItem.EditableCommentItem -> {
                (holder as? ThreadRowViewHolder)?.bindThread(item, delegate)
            }
            item is FeedItem.ResourceTitleItem -> {
                (holder as? SectionHeaderViewHolder)?.setTitleRes(item.titleRes)
            }
            item is FeedItem.FooterItem -> {
                (holder as? LoadMoreViewHolder)?.bind()
            }
            item is FeedItem.LinkItem -> {
                (holder as? ProfileHeaderViewHolder)?.bind(item)
            }
            // The group's items are handed to the carousel's own nested adapter.
            item is FeedItem.GroupItem -> {
                (holder as? ImportantCarouselViewHolder)?.bind(item)
            }
            item is FeedItem.ActionItem -> {
                (holder as? ImportantHeaderViewHolder)?.bind(item)
            }
            item is FeedItem.TemplateListItem -> {
                (holder as? DefaultTemplatesViewHolder)?.bind(item)
            }
            item is FeedItem.GroupSettingItem -> {
                (holder as? GroupHeaderViewHolder)?.bind(item)
            }
            item is FeedItem.UserInfoItem -> {
                (holder as? ArchivedHeaderViewHolder)?.bind(item)
            }
            // The count row is bound from four separate fields of the item rather than from the
            // item itself.
            item is FeedItem.CountItem -> {
                (holder as? GettingStartedViewHolder)?.bind(item.titleRes, item.count, item.colorRes, item.badge)
            }
            // bindSubtitle shows the generic subtitle when this text is null.
            item is FeedItem.TextItem -> {
                (holder as? GroupSettingsBannerViewHolder)?.bindSubtitle(item.text)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // An unknown type throws IllegalStateException here, while getItemViewType throws
        // IllegalArgumentException for an unknown item.
        return when (viewType) {
            UPDATE -> ThreadRowViewHolder.create(inflater, parent)
            FOOTER -> LoadMoreViewHolder.create(inflater, parent, delegate)
            RES_TITLE -> SectionHeaderViewHolder.create(inflater, parent)
            LINK -> ProfileHeaderViewHolder.create(inflater, parent)
            GROUP -> ImportantCarouselViewHolder.create(inflater, parent, delegate)
            ACTION -> ImportantHeaderViewHolder.create(inflater, parent, delegate)
            TEMPLATES -> DefaultTemplatesViewHolder.create(inflater, parent, delegate)
            GROUP_SETTING -> GroupHeaderViewHolder.create(inflater, parent, delegate)
            ARCHIVED_SETTING -> ArchivedHeaderViewHolder.create(inflater, parent, delegate)
            COUNT_SETTING -> GettingStartedViewHolder.create(inflater, parent, delegate)
            TEXT_SETTING -> GroupSettingsBannerViewHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    /**
     * Values only need to be distinct; two constants sharing a value would send both item kinds to
     * the same factory.
     */
    companion object {
        private const val UPDATE = 0
        private const val FOOTER = 1
        private const val RES_TITLE = 2
        private const val LINK = 3
        private const val GROUP = 4
        private const val ACTION = 5
        private const val TEMPLATES = 6
        private const val GROUP_SETTING = 7
        private const val ARCHIVED_SETTING = 8
        private const val COUNT_SETTING = 9
        private const val TEXT_SETTING = 10
    }
}
