package analytics

import logging.Logger

/**
 * Event tracking and logging for feature code; everything goes through Analytics to its trackers.
 */
class Analytics2 private constructor() {

    fun track(event: AnalyticsEvent) = Analytics.track(event)

    companion object {
        @JvmField
        val instance = Analytics2()

        val logger = Logger

        fun track(event: AnalyticsEvent) = instance.track(event)

        fun log(tag: String, message: String) = Analytics.log(tag, message)

        fun error(tag: String, throwable: Throwable, message: String) = Analytics.error(tag, throwable, message)
    }
}
