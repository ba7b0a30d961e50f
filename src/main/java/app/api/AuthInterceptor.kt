package app.api

import accounts.persistence.AuthService
import accounts.persistence.AccountRepository
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Interceptor for OkHttp to automatically set tokens in requests and handle
 * invalid tokens due to expiration or revocation by the user.
 */
class AuthInterceptor : Authenticator, Interceptor, KoinComponent {

    private val tokenService: ThreadsAPI by lazy { get<ThreadsAPI>() }
    private val sessionManager: SocketManager by lazy { get<SocketManager>() }
    private val accountStore: AuthService by lazy { get<AuthService>() }
    private val revoker: AccountRepository by lazy { get<AccountRepository>() }

    private fun isAuthRequest(request: Request): Boolean {
        // Separate token endpoint permits use of OAuth refresh token for access token.
        return request.url().pathSegments().contains("token")
    }

    private fun getAuthToken() = accountStore.getAccount()?.authToken
    private fun getAccessToken() = accountStore.getAccount()?.accessTokenInfo?.accessToken
    private fun getRefreshToken() = accountStore.getAccount()?.refreshToken

    private fun refreshAccessToken(): Boolean {
        val response = tokenService.getAccessToken().execute()
        if (!response.isSuccessful) return false

        val account = accountStore.getAccount() ?: return false
        val responseBody = response.body() ?: return false
        val accessTokenInfo = response.body()?.accessTokenInfo ?: return false

        // Keep refresh token up to date.
        val refreshToken = responseBody.refreshToken ?: account.refreshToken
        // A refresh token, when present, replaces the auth token, which is cleared.
        val authToken = if (refreshToken != null) {
            // If refresh token exists, then use it to restore authentication (and remove auth token).
            null
        } else {
            // Refresh token does not exist, so keep existing auth token for future use.
            account.authToken
        }

        val updated = account.copy(
            authToken = authToken,
            refreshToken = refreshToken,
            accessTokenInfo = accessTokenInfo
        )
        // The account is saved before reconnecting, so reconnect runs after the new tokens are
        // stored.
        accountStore.saveAccount(updated)
        sessionManager.reconnect()
        return true
    }

    /**
     * Resolve token for authorization. If no appropriate token is available, return null.
     */
    private fun resolveToken(request: Request): String? {
        if (isAuthRequest(request)) {
            // When using OAuth refresh token flow, provide the refresh token.
            return getRefreshToken() ?: getAuthToken() ?: return null
        }
        // Fetch up to date access token or attempt to renew it using available auth token.
        getAccessToken()?.let { return it }
        // After a successful renewal the new access token is used; otherwise the auth token.
        val token = getAuthToken() ?: return null
        if (refreshAccessToken()) getAccessToken()?.let { return it }
        return token
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Check code to verify operation should be permitted for response.
        if (response.code() != 401) return null

        val request = response.request()
        // A 401 on the token endpoint revokes the session, and returning null stops OkHttp from
        // retrying.
        if (isAuthRequest(request)) {
            // Any authorization errors in the token request signal a revoked session. Trigger revoker.
            revoker.revoke()
            return null
        }

        // Given that authentication may be invoked on multiple threads; compare and check token update.
        val failedToken = getAccessToken()
        synchronized(this) {
            val currentToken = getAccessToken()
            // refreshAccessToken runs only when the current token is non-null and equals the one
            // that failed.
            if (currentToken == null || currentToken != failedToken || refreshAccessToken()) {
                val newToken = getAccessToken() ?: return null
                return AuthRequestKt.withAuthorization(response.request(), newToken)
            }
        }

        // Access token cannot be obtained, so nothing can be done.
        return null
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // With no token, the request is sent unchanged.
        val token = resolveToken(request) ?: return chain.proceed(chain.request())
        return chain.proceed(AuthRequestKt.withAuthorization(chain.request(), token))
    }
}
