package app.animation

import android.view.View
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring

/**
 * Scales a view with a rebound spring: at spring value 0 the view is at full size, at value 1 it
 * is at minScale, and values past either end (the spring's overshoot) scale it beyond them.
 * Example: minScale 0.8 and value 0.5 give scale 0.9.
 */
class ViewSpringListener(private val view: View, private val minScale: Double) : SimpleSpringListener() {
    override fun onSpringUpdate(spring: Spring) {
        val scale = (1.0 - spring.currentValue * (1.0 - minScale)).toFloat()
        view.scaleX = scale
        view.scaleY = scale
    }
}
