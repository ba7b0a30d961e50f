package app.api

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    /**
     * header() replaces any User-Agent already on the request.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .build())

    companion object {
        // Built once when the class loads and shared with the socket handshake, e.g.
        // "Threads/2.0.7 (com.zentelor.android; build:2705; Android <release>; <model> <device>)
        // …".
        val userAgent: String = String.format(
            "%s/%s (%s; build:%s; Android %s; %s %s) %s",
            "Threads",
            "2.0.7",
            "com.zentelor.android",
            2705,
            Build.VERSION.RELEASE,
            Build.MODEL,
            Build.DEVICE,
            okhttp3.internal.Version.userAgent())
    }
}
