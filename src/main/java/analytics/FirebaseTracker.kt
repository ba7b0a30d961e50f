package analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Leaves info-and-above log lines and events as Crashlytics breadcrumbs, and records the
 * exceptions that come with errors.
 */
class FirebaseTracker(private val crashlytics: FirebaseCrashlytics) : Tracker {
    override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        if (priority < Log.INFO) return
        crashlytics.log("$tag: $message")
        if (throwable != null) {
            crashlytics.recordException(throwable)
        }
    }

    override fun track(event: AnalyticsEvent) {
        crashlytics.log("event ${event.name} ${event.properties.orEmpty()}")
    }
}
