package analytics

/**
 * One destination for the app's log lines and analytics events. Analytics hands every call to
 * each tracker added with Analytics.addTracker.
 */
interface Tracker {
    fun log(priority: Int, tag: String, message: String, throwable: Throwable?)

    fun track(event: AnalyticsEvent)
}
