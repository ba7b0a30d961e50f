/*
 * Inflates a clickable LinearLayout holding a label, a spinning loading indicator and an optional
 * leading image. startLoading swaps the label for the rotating indicator and stopLoading swaps
 * them back. While loading, touches are not consumed, so clicks cannot fire. Label text and color,
 * the indicator style and the start image come from styled attributes, and the image can later be
 * loaded from a URL.
 */
package com.zentelor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentelor.android.R
import app.viewutil.loadImage

class LoadingButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_loading_button, this)

        isClickable = true
        isFocusable = true

        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)

        findViewById<TextView>(R.id.loading_button_text).text = a.getString(1)
        findViewById<TextView>(R.id.loading_button_text).setTextColor(a.getColor(0, 0))

        val onLightBackground = a.getBoolean(2, false)
        // A light background gets the default indicator drawable; otherwise the variant for dark
        // backgrounds is used.
        val loadingDrawableId = if (onLightBackground) R.drawable.ic_loading_indicator else R.drawable.ic_loading_indicator_on_dark
        findViewById<ImageView>(R.id.loading_button_indicator).setImageResource(loadingDrawableId)

        val imageResId = a.getResourceId(3, 0)
        // A resource id of 0 means the attribute is absent, and the image view is then left
        // untouched.
        if (imageResId != 0) {
            findViewById<ImageView>(R.id.loading_button_start_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.loading_button_start_image).setImageResource(imageResId)
        }
        a.recycle()
    }

    private var loading: Boolean = false

    fun stopLoading() {
        loading = false
        // Clearing the animation stops the infinite rotation begun in startLoading before the
        // indicator is hidden.
        findViewById<ImageView>(R.id.loading_button_indicator).clearAnimation()
        findViewById<ImageView>(R.id.loading_button_indicator).visibility = View.GONE
        findViewById<TextView>(R.id.loading_button_text).visibility = View.VISIBLE
    }

    fun startLoading() {
        loading = true
        findViewById<ImageView>(R.id.loading_button_indicator).visibility = View.VISIBLE
        val clockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise_infinite)
        findViewById<ImageView>(R.id.loading_button_indicator).startAnimation(clockwise)
        findViewById<TextView>(R.id.loading_button_text).visibility = View.GONE
    }

    var text: String?
        get() = findViewById<TextView>(R.id.loading_button_text).text.toString()
        set(text) {
            findViewById<TextView>(R.id.loading_button_text).text = text
        }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (loading)
            // Returning false on the down event means the rest of that gesture is not delivered
            // here.
            return false
        if (hasOnClickListeners()) {
            // Without click listeners, the event is still consumed but the selected state never
            // changes.
            when (event?.action) {
                // Selected acts as the pressed look: it is set on down, cleared on up after the
                // click, and cleared by any other action such as a move or cancel.
                MotionEvent.ACTION_DOWN -> isSelected = true
                MotionEvent.ACTION_UP -> {
                    performClick()
                    isSelected = false
                }
                else -> isSelected = false
            }
        }
        return true
    }

    fun setImageUrl(url: String?) {
        if (url != null) {
            findViewById<ImageView>(R.id.loading_button_start_image).visibility = View.VISIBLE
            loadImage(findViewById<ImageView>(R.id.loading_button_start_image), url)
        } else {
            findViewById<ImageView>(R.id.loading_button_start_image).visibility = View.GONE
        }
    }

}
