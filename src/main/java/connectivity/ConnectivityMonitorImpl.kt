package connectivity

import app.api.DataStreamRegistry
import app.api.SocketManager
import app.core.WeakObserverList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Reports the socket's connects after the first one, and its refresh requests, as reconnects.
 * The data streams themselves are resubscribed by SocketManager.
 */
class ConnectivityMonitorImpl(dataStreams: DataStreamRegistry) : ConnectivityMonitor, KoinComponent {
    private val reconnects = WeakObserverList<Unit>()
    private var connectedBefore = false
    private var subscribed = false

    override fun onReconnect(owner: Any, callback: () -> Unit) {
        subscribe()
        reconnects.addObserver(owner) { callback() }
    }

    private fun subscribe() {
        if (subscribed) return
        subscribed = true
        val socket = get<SocketManager>()
        connectedBefore = socket.isConnected
        socket.connectedEvents.addObserver(this) {
            if (connectedBefore) {
                reconnects.postNotify(Unit)
            }
            connectedBefore = true
        }
        socket.refreshEvents.addObserver(this) { reconnects.postNotify(Unit) }
    }
}
