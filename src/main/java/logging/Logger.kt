package logging

import analytics.Analytics

/**
 * Short-hand log calls; the lines go to Analytics and from there to its trackers.
 */
object Logger {
    fun debug(tag: String, message: String) = Analytics.debug(tag, message)

    fun i(tag: String, message: String) = Analytics.info(tag, message)

    fun warn(tag: String, message: String) = Analytics.warn(tag, message)
}
