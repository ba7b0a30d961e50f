/*
 * Builds the important-items section: nothing when there are no threads, otherwise a SEE_ALL
 * header carrying the item count followed by one carousel group.
 */
package app.feed2

import com.zentelor.android.R

class ImportantSection(
    sourceId: String? = null
) : ThreadListAdapter(sourceId) {

    override fun refresh() {
        if (getThreadCount() == 0) {
            setItems(listOf())
            return
        }

        val items = buildItems()
        setItems(
            listOf(
                FeedItem.ActionItem(
                    items.size,
                    FeedItem.ActionItem.ActionType.SEE_ALL,
                    R.string.important_header_notifications
                ),
                FeedItem.GroupItem(items)
            )
        )
    }
}
