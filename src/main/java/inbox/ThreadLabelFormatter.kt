package inbox

import app.cache.ModelCache
import app.core.UserSession
import app.feed2.FeedItem

/**
 * Names the other person of a request row: its receiver when the viewer asked, otherwise the
 * person who asked. Empty while that user is not cached.
 */
class ThreadLabelFormatter(private val userSession: UserSession) {

    fun format(item: FeedItem.RequestRowItem): String {
        val request = item.request ?: return item.user?.displayName().orEmpty()
        val otherId = if (request.actorId == userSession.getUserId()) request.receiverId else request.actorId
        return otherId?.let { ModelCache.UserCache.instance.getById(it) }?.displayName().orEmpty()
    }
}
