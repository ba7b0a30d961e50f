package app.feed

import app.feed2.FeedItem

/**
 * Dispatches a request row to [PendingFeedSource] when it is collapsed and to [AcceptedFeedSource] otherwise.
 */
class FeedRouter(
    private val pending: PendingFeedSource,
    private val accepted: AcceptedFeedSource,
) : FeedSource {

    /**
     * The item must be a FeedItem.RequestRowItem. A null or any other item makes the cast throw
     * before either source is asked.
     */
    override fun resolve(item: FeedItem?): FeedResult? =
        if ((item as FeedItem.RequestRowItem).isCollapsed) pending.resolve(item) else accepted.resolve(item)

    /**
     * This uses the same collapsed-or-not rule as resolve, so both calls for one row go to the
     * same source.
     */
    override fun resolveDeferred(item: FeedItem?): FeedResult =
        if ((item as FeedItem.RequestRowItem).isCollapsed) pending.resolveDeferred(item) else accepted.resolveDeferred(item)
}
