package ta

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Press feedback for a card: the view shrinks slightly while a finger is down and springs back on
 * release or cancel. It never consumes the touch, so clicks still reach the view.
 */
class TouchFeedbackListener(private val view: View) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> animateTo(PRESSED_SCALE)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animateTo(1f)
        }
        return false
    }

    private fun animateTo(scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start()
    }

    private companion object {
        const val PRESSED_SCALE = 0.97f
        const val DURATION_MS = 100L
    }
}
