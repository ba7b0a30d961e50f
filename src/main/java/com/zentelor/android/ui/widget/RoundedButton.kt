/*
 * A button drawn over a ShapeBackground whose stroke, pressed stroke and fill colors come from
 * styled attributes. Its corner radius is reset to half its height on each size change.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.ui.drawable.RoundedRectOutline
import app.ui.drawable.ShapeBackground
import com.zentelor.android.R

/**
 * A button with circular outlines.
 */
class RoundedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.roundedButtonDefaultStyle) :
        AppCompatButton(context, attrs, defStyleAttr), ShapeBackground.ShapeBackgroundOwner {

    private val backgroundProvider: ShapeBackground

    override fun getBackgroundProvider() = backgroundProvider

    init {
        clipToOutline = false
        isFocusable = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton, defStyleAttr, 0)
        val cornerRadius = a.getDimensionPixelSize(3, 0)
        // The radius read here is only a starting value, because onSizeChanged overrides it.
        backgroundProvider = ShapeBackground(cornerRadius)
        strokeColor = a.getColor(2, 0)
        pressedStrokeColor = a.getColor(1, 0)
        drawableBackgroundColor = a.getColor(0, 0)
        backgroundProvider.applyTo(this)

        // The outline is installed only when this attribute is true or absent, and it is built
        // from three dimension attributes.
        if (a.getBoolean(4, true)) {
            val top = a.getDimensionPixelSize(6, 0)
            val bottom = a.getDimensionPixelSize(7, 0)
            val horizontalSize = a.getDimensionPixelSize(5, 0)
            outlineProvider = RoundedRectOutline(top, bottom, horizontalSize)
        }
        a.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height gives fully rounded ends: a 48-pixel-high button gets a radius of 24.
        backgroundProvider.setCornerRadius(h / 2f)
    }
}
