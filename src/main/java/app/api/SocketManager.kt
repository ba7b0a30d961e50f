/*
 * Keeps a single websocket connection to the socket address from TierManager and turns server
 * "update" messages into calls to the data stream registry. It also tells weakly held observers
 * when the socket connects or disconnects, and when the client must refresh. connect() opens the
 * socket only when it is not already connected and an account exists. On every connect the handler
 * subscribes all data streams, catches up on missed events, then notifies connectedEvents.
 * lastEventAt is the eventAt of the newest event seen, from a live message or from the catch-up
 * call, and is the cursor sent to getLatestEvents on the next connect.
 */
package app.api

import accounts.persistence.AuthService
import analytics.Analytics
import app.cache.ModelCache
import app.core.WeakObserverList
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.api.DataStreamType
import com.zentelor.android.data.models.SocketEvent
import com.zentelor.android.data.models.SocketEventPayload
import com.zentelor.android.data.models.SocketEventResponse
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.Transport
import org.koin.core.component.KoinComponent

class SocketManager(
    tierManager: TierManager,
    private val moshi: Moshi,
    private val accountManager: AuthService,
    private val dataStreams: DataStreamRegistry,
    private val api: ThreadsAPI,
) : KoinComponent {

    val refreshEvents = WeakObserverList<Unit>()
    val connectedEvents = WeakObserverList<Unit>()
    val disconnectedEvents = WeakObserverList<Unit>()

    /**
     * Created once per manager, with websocket as the only transport and upgrading turned off, so
     * the connection starts on websocket and never long-polls first.
     */
    private val socket = IO.socket(
        tierManager.socket,
        IO.Options().apply {
            transports = arrayOf("websocket")
            upgrade = false
        },
    )

    /**
     * Stays null until an update carrying eventAt arrives, and while it is null a connect does no
     * catch-up fetch.
     */
    private var lastEventAt: String? = null

    fun connect() {
        // Stops a second connect on a live socket, and does nothing when the user is signed out.
        if (!isConnected && hasAccount()) {
            socket.connect()
        }
    }

    fun disconnect() {
        socket.disconnect()
    }

    val isConnected: Boolean
        get() = socket.connected()

    fun reconnect() {
        disconnect()
        connect()
    }

    /**
     * Dropped without error when the access token or the viewer ID is missing. Otherwise it is
     * sent as a flat JSON string map on the same "message" event that incoming updates use, for
     * example {"method":"tap","dataSource":…,"accessToken":…,"viewerID":…}.
     */
    fun sendTapEvent(name: DataStreamType) {
        val accessToken = accountManager.account?.accessTokenInfo?.accessToken ?: return
        val viewerId = accountManager.viewerId ?: return
        moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
            .toJson(mapOf(
                "method" to "tap",
                "dataSource" to name.jsonValue(),
                "accessToken" to accessToken,
                "viewerID" to viewerId,
            ))
            ?.let { socket.emit("message", it) }
    }

    init {
        // Each new transport gets a requestHeaders listener, so the handshake carries the same
        // User-Agent as the HTTP client.
        socket.io().on("transport") { args ->
            (args[0] as? Transport)?.on("requestHeaders") { args ->
                addUserAgentHeader(args)
            }
        }
        // Streams are subscribed before missed events are fetched and dispatched, and observers
        // are told last.
        socket.on("connect") {
            Analytics.log("ThreadsSocket", "connected")
            dataStreams.subscribeAll(this)
            fetchNewEvents()
            connectedEvents.notifyObservers(Unit)
        }.on("disconnect") {
            Analytics.log("ThreadsSocket", "disconnected")
            disconnectedEvents.notifyObservers(Unit)
        }.on("message") { args ->
            val text = args[0].toString()
            // Messages whose type is not "update" are parsed and then ignored.
            moshi.adapter(SocketEvent::class.java)
                .fromJson(text)
                ?.let {
                    if (it.type == "update") {
                        // An update is dispatched only when it names both a data source and an
                        // event.
                        if (it.dataSource != null && it.event != null) {
                            Analytics.log("ThreadsSocket",
                                "handling update for ${it.dataSource} with value $text")
                            dataStreams.dispatchUpdate(it.dataSource, it.event)
                        }
                        // The cursor moves forward even when the update itself was not dispatched.
                        if (it.eventAt != null) {
                            lastEventAt = it.eventAt
                        }
                    }
                }
        }
    }

    private fun hasAccount() = accountManager.hasAccount()

    private fun fetchNewEvents() {
        // The property is copied into a local so the null check smart-casts and the value stays
        // fixed for this request.
        val lastEventAt = lastEventAt
        if (lastEventAt != null) {
            api.getLatestEvents(lastEventAt)
                .enqueue(object : BaseResponseCallback<SocketEventResponse>() {
                    // Failed results are ignored, and lastEventAt keeps its old value for the next
                    // connect.
                    override fun onResult(result: Result<SocketEventResponse>) { if (result is Result.Success) result.value.let {
                        // When the server asks for a refresh, every cached model is cleared and
                        // observers reload. No events are dispatched and the cursor does not move.
                        if (it?.refreshClient == true) {
                            ModelCache.clearAll()
                            refreshEvents.notifyObservers(Unit)
                        } else {
                            it?.newEvents?.forEach {
                                val event = it.eventPayload
                                if (event.event != null && event.dataSource != null) {
                                    dataStreams.dispatchUpdate(event.dataSource, event.event)
                                }
                            }
                            // The cursor becomes the eventAt of the last item in the returned
                            // list, and stays unchanged if that item has none or the list is
                            // empty.
                            val lastEvent = it?.newEvents?.lastOrNull()?.eventPayload
                            if (lastEvent?.eventAt != null) {
                                this@SocketManager.lastEventAt = lastEvent.eventAt
                            }
                        }
                    }}
                })
        }
    }

    /**
     * args[0] is the handshake header map. If it is not a mutable map nothing is added, and
     * otherwise any existing User-Agent entry is replaced.
     */
    private fun addUserAgentHeader(args: Array<Any>) {
        val headers = args[0] as? MutableMap<String, List<String>>
        headers?.put("User-Agent", listOf(UserAgentInterceptor.userAgent))
    }
}
