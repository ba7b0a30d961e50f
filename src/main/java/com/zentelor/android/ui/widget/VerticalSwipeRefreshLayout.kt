/*
 * Lets the swipe-to-refresh layout intercept only gestures that stay roughly vertical. ACTION_DOWN
 * records the x position and clears the dragging flag. Once a move drifts sideways past the touch
 * slop, the flag latches, so every later move in that gesture returns false without consulting
 * SwipeRefreshLayout.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class VerticalSwipeRefreshLayout(context: Context, attrs: AttributeSet)
    : SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var touchStartX = 0f
    private var isDragging = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the gesture moves horizontally, leave it to the children
                val dx = abs(event.x - touchStartX)
                // If the slop were 16 px, a move 20 px to the side latches the flag, and later
                // moves back within 16 px still return false until the next down.
                if (isDragging || dx > touchSlop) {
                    isDragging = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
