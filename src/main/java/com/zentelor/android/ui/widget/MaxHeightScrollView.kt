/*
 * Caps a ScrollView's measured height by rewriting the height measure spec before normal
 * measurement. The cap is maxHeight, read from a styled attribute, and it defaults to 0 when the
 * attribute is absent.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.zentelor.android.R

class MaxHeightScrollView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet,
            defStyleAttr: Int = 0,
            defStyleRes: Int = 0) : ScrollView(context, attrs, defStyleAttr, defStyleRes) {
    private val maxHeight: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyleAttr, defStyleRes)
        maxHeight = a.getDimensionPixelSize(0, 0)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        when (mode) {
            // With no limit from the parent, the cap becomes an upper bound.
            MeasureSpec.UNSPECIFIED -> heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)

            MeasureSpec.AT_MOST -> {
                // A parent limit of 800 with a 500 cap becomes AT_MOST 500; a limit of 300 stays
                // at 300.
                val realHeight = Math.min(height, maxHeight)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.AT_MOST)
            }

            MeasureSpec.EXACTLY -> {
                // An exact height is kept unless it exceeds the cap, in which case the cap
                // replaces it.
                val exactHeight = Math.min(height, maxHeight)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(exactHeight, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
