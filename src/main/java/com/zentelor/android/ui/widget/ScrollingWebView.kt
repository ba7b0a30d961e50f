/*
 * Extends WebView so that once a finger moves sideways past the system touch slop from where it
 * went down, the parent is asked to stop intercepting the rest of the gesture. onTouchEvent
 * records the down x, checks each move against it, and always passes the event on to WebView's own
 * handling.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebView
import kotlin.math.abs

class ScrollingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : WebView(context, attrs, defStyleAttr, defStyleRes) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Updated only on ACTION_DOWN, and only the x distance is compared, so vertical travel never
     * triggers the request.
     */
    private var touchStartX = 0f

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            touchStartX = event.x
        } else if (event != null && event.action == MotionEvent.ACTION_MOVE &&
            abs(event.x - touchStartX) > touchSlop
        ) {
            // Keep horizontal drags inside the web content instead of the parent
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        return super.onTouchEvent(event)
    }
}
