/*
 * Models undoable actions on a thread (follow-up, inbox, bookmark) that a clickable toast can show
 * and run. Each subclass supplies the icon, title and text for the toast. Its onClick makes the
 * matching server call or local store change. On success it shows a new toast holding the same
 * action type with its flag inverted, so repeated clicks alternate between the two operations. Any
 * failed request shows a generic error instead.
 */
package app.threads.actions

import android.view.View
import app.api.BaseResponseCallback
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.ModelCache
import app.recentlyviewed.RecentlyViewedStore
import com.zentelor.android.R
import com.zentelor.android.data.models.FollowUp
import com.zentelor.android.data.models.RequestItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

sealed class ThreadAction : KoinComponent {

    /**
     * Injected lazily through Koin, so ThreadsAPI must be registered before the first click uses
     * it.
     */
    val service: ThreadsAPI by inject()

    abstract val iconRes: Int
    abstract val title: String?
    abstract val textRes: Int

    class FollowUpAction(private val threadId: String, private val adding: Boolean, private val contentId: String): ThreadAction(), ClickableToastType {
        /**
         * Read once at construction from the thread cache; null if the thread is not cached.
         */
        override val title = (ModelCache.ThreadCache.instance.getById(threadId))?.title
        override val iconRes = R.drawable.ic_follow_up_light
        override val textRes = if(adding) R.string.follow_up_completed else R.string.added_to_follow_up

        /**
         * Both branches target contentId, and the reply is handled asynchronously in the callback.
         */
        override fun onClick(view: View) {
            if (adding)
                service.createFollowUp(contentId).enqueue(object: BaseResponseCallback<FollowUp>() {
                    override fun onResult(result: Result<FollowUp>) {
                        handleResult(view, result)
                    }
                })
            else
                service.markFollowUpAsComplete(contentId).enqueue(object: BaseResponseCallback<FollowUp>() {
                    override fun onResult(result: Result<FollowUp>) {
                        handleResult(view, result)
                    }
                })
        }

        /**
         * Example: FollowUpAction(t, true, c) succeeds and shows FollowUpAction(t, false, c),
         * whose click calls markFollowUpAsComplete.
         */
        private fun handleResult(view: View, result: Result<FollowUp>) {
            when(result) {
                is Result.Success -> ToastHelper.instance.showSnackbar(view, FollowUpAction(threadId, !adding, contentId))
                else -> ToastHelper.instance.showUnknownError(view.context)
            }
        }
    }


    /**
     * contentId may be null only when removing is false, since the removal call needs it.
     */
    class InboxAction(private val threadId: String, private val removing: Boolean, private val contentId: String?, private val delegate: InboxDelegate): ThreadAction(), ClickableToastType {
        override val title = (ModelCache.ThreadCache.instance.getById(threadId))?.title
        override val iconRes = R.drawable.ic_inbox_plus_24
        override val textRes = if(removing) R.string.added_to_inbox else R.string.removed_from_inbox

        override fun onClick(view: View) {
            if (removing) {
                // If contentId is null this !! throws before any request is sent.
                service.deleteSelfRequestItem(contentId!!).enqueue(object: StandardResponseCallback() {
                    override fun onResult(result: Result<Unit>) {
                        // The delegate is told before the result is inspected, so it runs on
                        // failures as well as successes.
                        delegate.onRequestHandled()
                        handleUserResult(view, result)
                    }
                })
            } else {
                service.createSelfRequestItem(threadId).enqueue(object: BaseResponseCallback<RequestItem>() {
                    override fun onResult(result: Result<RequestItem>) {
                        delegate.onRequestHandled()
                        handleRequestResult(view, result)
                    }
                })
            }
        }

        private fun handleRequestResult(view: View, result: Result<RequestItem>) {
            // The next action carries the new item's uuid, which its removal call needs. A null
            // value leaves it null.
            when (result) {
                is Result.Success -> ToastHelper.instance.showSnackbar(view, InboxAction(threadId, !removing, result.value?.uuid, delegate))
                else -> ToastHelper.instance.showUnknownError(view.context)
            }
        }

        private fun handleUserResult(view: View, result: Result<Unit>) {
            when (result) {
                is Result.Success -> ToastHelper.instance.showSnackbar(view, InboxAction(threadId, !removing, null, delegate))
                else -> ToastHelper.instance.showUnknownError(view.context)
            }
        }

        /**
         * Called once for each finished inbox request, whatever the outcome.
         */
        interface InboxDelegate {
            fun onRequestHandled()
        }
    }

    class BookmarkAction(private val threadId: String, private val adding: Boolean): ThreadAction(), ClickableToastType {
        override val title = (ModelCache.ThreadCache.instance.getById(threadId))?.title
        override val iconRes = R.drawable.ic_bookmark_filled
        override val textRes = if(adding) R.string.bookmarked_recent_thread else R.string.removed_from_bookmarks

        private val recentlyViewedStore: RecentlyViewedStore by inject()

        /**
         * No network call. The store changes and the toast appears at once. Example:
         * BookmarkAction(t, true) removes the bookmark and shows BookmarkAction(t, false), whose
         * click adds it back.
         */
        override fun onClick(view: View) {
            if (adding)
                recentlyViewedStore.removeBookmark(threadId)
            else
                recentlyViewedStore.addBookmark(threadId)

            ToastHelper.instance.showSnackbar(view, BookmarkAction(threadId, !adding))
        }

    }
}
