/*
 * Builds an ImageButton whose background comes from a ShapeBackground created with a stroke width
 * read from styled attributes. The init block then reads the stroke, pressed-stroke and background
 * colours from those attributes, applies the provider to the view, and installs a
 * RoundedRectOutline when the clip flag allows. After that, onSizeChanged keeps the background's
 * corner radius tied to the current height.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.zentelor.android.R
import app.ui.drawable.RoundedRectOutline
import app.ui.drawable.ShapeBackground
import app.ui.drawable.ShapeBackground.ShapeBackgroundOwner

class RoundedImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.roundedImageButtonDefaultStyle,
    @StyleRes defStyleRes: Int = 0
) : ImageButton(context, attrs, defStyleAttr, defStyleRes), ShapeBackgroundOwner {

    private val backgroundProvider: ShapeBackground

    override fun getBackgroundProvider() = backgroundProvider

    init {
        clipToOutline = false

        isFocusable = true

        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.RoundedImageButton,
            defStyleAttr,
            defStyleRes
        )

        val strokeWidthPx = ta.getDimensionPixelSize(
            3,
            0
        )
        // The provider is built as soon as the stroke width is known, before any of the colour
        // properties are assigned.
        backgroundProvider = ShapeBackground(strokeWidthPx)

        strokeColor = ta.getColor(
            2,
            0
        )
        pressedStrokeColor = ta.getColor(
            1,
            0
        )
        drawableBackgroundColor = ta.getColor(
            0,
            0
        )

        backgroundProvider.applyTo(this)

        val clipOutline = ta.getBoolean(
            4,
            true
        )
        // The clip flag defaults to true when the attribute is absent, so an outline is installed
        // unless a style turns it off; each of the three insets falls back to 0.
        if (clipOutline) {
            val top = ta.getDimensionPixelSize(
                6,
                0
            )
            val right = ta.getDimensionPixelSize(
                7,
                0
            )
            val bottom = ta.getDimensionPixelSize(
                5,
                0
            )
            outlineProvider = RoundedRectOutline(
                top,
                right,
                bottom
            )
        }

        // Recycled only after every read, including the optional outline dimensions inside the
        // branch above.
        ta.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, a height of 48 px gives a 24 px radius, and this is recomputed on every
        // size change.
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height gives fully rounded ends
        backgroundProvider.setCornerRadius(h.toFloat() / 2.0f)
    }
}
