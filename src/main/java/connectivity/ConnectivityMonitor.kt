package connectivity

/**
 * Tells view models when the live connection comes back (or the server asks for a full reload),
 * so they can fetch what they missed. Owners are held weakly, one callback per owner.
 */
interface ConnectivityMonitor {
    fun onReconnect(owner: Any, callback: () -> Unit)
}
