package app.feed2

import com.zentelor.android.R

class ImportantFeedViewModel(groupId: String? = null) : ThreadListAdapter(groupId) {

    override fun refresh() {
        // The header's count is the built item count: 3 items give a header showing 3 and a list
        // of 4.
        val buildItems = buildItems()
        // Header with the unread count and a dismiss-all action, followed by the items
        val list = mutableListOf<FeedItem>(
                FeedItem.ActionItem(
                        buildItems.size,
                        FeedItem.ActionItem.ActionType.DISMISS, R.string.important_header_unread
                )
        )
        list.addAll(buildItems)
        setItems(list)
    }
}
