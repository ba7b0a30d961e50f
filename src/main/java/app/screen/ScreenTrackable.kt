package app.screen

import android.util.Log
import app.analytics.ScreenType

/**
 * A screen that reports itself when it becomes the active one. [getScreenType] names it (null for
 * screens that are not reported) and [getScreenParams] adds its parameters.
 */
interface ScreenTrackable {

    fun getScreenType(): ScreenType? = null

    fun getScreenParams(): Map<String, String> = emptyMap()

    fun notifyActive() {
        val screenType = getScreenType() ?: return
        Log.i("ScreenTrackable", "screen ${screenType.name} ${getScreenParams()}")
    }
}
