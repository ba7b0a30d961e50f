package analytics

import android.util.Log

/**
 * Writes every log line and event to Logcat, for reading on a device or emulator.
 */
class ToastyTracker : Tracker {
    override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        val text = if (throwable != null) message + '\n' + Log.getStackTraceString(throwable) else message
        Log.println(priority, tag, text)
    }

    override fun track(event: AnalyticsEvent) {
        Log.i(TAG, "${event.name} ${event.properties.orEmpty()}")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
