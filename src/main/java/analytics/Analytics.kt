/*
 * Sends every log line and event to each added Tracker, in the order they were added. The level
 * methods only pick an Android Log priority, so log and info both send INFO, and logError and
 * error both send ERROR; error also passes its throwable.
 */
package analytics

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logging and analytics entry point. Nothing is sent until trackers are added
 * (ThreadsApplication adds them at start).
 */
object Analytics {
    /**
     * Copy-on-write, so addTracker may run while another thread iterates, and a pass already under
     * way does not see the new tracker.
     */
    private val trackers = CopyOnWriteArrayList<Tracker>()

    @JvmStatic
    fun addTracker(tracker: Tracker) {
        trackers.add(tracker)
    }

    @JvmStatic
    fun debug(tag: String, message: String) = dispatch(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun info(tag: String, message: String) = dispatch(Log.INFO, tag, message, null)

    @JvmStatic
    fun log(tag: String, message: String) = dispatch(Log.INFO, tag, message, null)

    @JvmStatic
    fun warn(tag: String, message: String) = dispatch(Log.WARN, tag, message, null)

    @JvmStatic
    fun logError(tag: String, message: String) = dispatch(Log.ERROR, tag, message, null)

    @JvmStatic
    fun error(tag: String, throwable: Throwable, message: String) = dispatch(Log.ERROR, tag, message, throwable)

    @JvmStatic
    fun track(event: AnalyticsEvent) {
        trackers.forEach { it.track(event) }
    }

    private fun dispatch(priority: Int, tag: String, message: String, throwable: Throwable?) {
        trackers.forEach { it.log(priority, tag, message, throwable) }
    }
}
