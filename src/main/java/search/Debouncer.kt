package search

import app.api.BaseResponseCallback
import app.api.Result
import app.api.ThreadsAPI
import app.core.Throttler
import app.core.WeakObserverList
import com.zentelor.android.data.models.SearchResultResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call

/**
 * Sends the last submitted query to the search endpoint through a Throttler (as the audience
 * picker does), and reports each reply paired with the query it answers.
 */
class Debouncer(delayMs: Long = 300L) : KoinComponent {
    private val searchApi: ThreadsAPI by inject()
    private val throttler = Throttler(delayMs)
    private var call: Call<SearchResultResponse>? = null

    val responses = WeakObserverList<Pair<String, Result<*>>>()

    fun submit(query: String, limit: Int) {
        throttler.schedule { send(query, limit) }
    }

    fun cancel() {
        throttler.cancelPending()
        call?.cancel()
        call = null
    }

    private fun send(query: String, limit: Int) {
        val request = searchApi.search(query, limit, 0)
        call = request
        request.enqueue(object : BaseResponseCallback<SearchResultResponse>() {
            override fun onResult(result: Result<SearchResultResponse>) {
                if (request.isCanceled) return
                responses.notifyObservers(query to result)
            }
        })
    }
}
