/*
 * Lays out children in a LinearLayout drawn over a ShapeBackground, which takes its stroke width,
 * pressed stroke color, fill color and corner radius from styled attributes. The view gets a
 * rounded-rectangle outline inset from its bounds, but clipping to it is turned off. When the
 * touch feedback attribute is true or absent, the card becomes clickable, and setClickable then
 * attaches a TouchFeedbackListener.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import app.ui.drawable.ShapeBackground
import com.zentelor.android.R
import ta.TouchFeedbackListener
import app.viewutil.dpToPx

class CardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = R.attr.cardLayoutDefaultStyle,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ShapeBackground.ShapeBackgroundOwner {

    private val backgroundProvider: ShapeBackground

    override fun getBackgroundProvider() = backgroundProvider
    private var touchFeedbackEnabled = false

    init {
        clipToOutline = false
        isFocusable = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.CardLayout, defStyleAttr, defStyleRes)
        val strokeWidth = a.getDimensionPixelSize(7, 0)
        // The provider is created before the colors and radius below are assigned, and it is
        // applied to the view only after them.
        backgroundProvider = ShapeBackground(strokeWidth)
        pressedStrokeColor = a.getColor(6, 0)
        drawableBackgroundColor = a.getColor(0, 0)
        val cornerRadius = a.getDimensionPixelSize(2, 0)
        this.cornerRadius = cornerRadius.toFloat()
        backgroundProvider.applyTo(this)
        val insetLeft = a.getDimensionPixelSize(4, 0)
        val insetTop = a.getDimensionPixelSize(5, 0)
        val insetBottom = a.getDimensionPixelSize(3, 0)
        touchFeedbackEnabled = a.getBoolean(1, true)
        // The flag is already true here, so going through setClickable installs the feedback
        // listener.
        if (touchFeedbackEnabled) {
            isClickable = true
        }
        a.recycle()
        outlineProvider = RoundRectOutlineProvider(insetLeft, insetTop, insetBottom, cornerRadius)
    }


    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)

        if (clickable && touchFeedbackEnabled) {
            setOnTouchListener(TouchFeedbackListener(this))
        } else {
            // Every other case lands here, so this also drops any touch listener that was set from
            // outside.
            setOnTouchListener(null)
        }
    }

    private class RoundRectOutlineProvider(
        private val insetLeft: Int,
        private val insetTop: Int,
        private val insetBottom: Int,
        private val cornerRadius: Int
    ) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The left inset is used on both sides: a 200x100 view with insets 8, 4 and 6 gets the
            // rectangle from 8,4 to 192,94.
            outline.setRoundRect(
                insetLeft, insetTop, view.width - insetLeft, view.height -
                        insetBottom, cornerRadius.toFloat()
            )
        }
    }
}
