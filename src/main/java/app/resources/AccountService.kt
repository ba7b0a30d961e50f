package app.resources

/**
 * The device's push registration for the signed-in account.
 */
interface AccountService {
    /** Drops the device's push token, so no further pushes reach it. */
    fun refreshToken()

    /** Sends the device's push token to the server for the signed-in account. */
    fun fetchToken()

    /** Called after sign-in: registers the device for the new account. */
    fun refresh() {
        fetchToken()
    }
}
