package app.screen

import analytics.Analytics
import app.analytics.ScreenType

/**
 * A screen that reports itself when it becomes the active one. [getScreenType] names it (null for
 * screens that are not reported) and [getScreenParams] adds its parameters; the report goes
 * through Analytics to its trackers.
 */
interface ScreenTrackable {

    fun getScreenType(): ScreenType? = null

    fun getScreenParams(): Map<String, String> = emptyMap()

    fun notifyActive() {
        val screenType = getScreenType() ?: return
        Analytics.log("Screen", "${screenType.name} ${getScreenParams()}")
    }
}
