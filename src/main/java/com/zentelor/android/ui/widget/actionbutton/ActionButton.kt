/*
 * Builds a rounded horizontal button from an inflated layout holding an icon and a label, with a
 * GradientDrawable background whose corner radius, stroke and fills come from styled attributes.
 * Setting labelText shows or hides the label, and setting state swaps the icon, tint, label
 * colour, fill and stroke between the neutral and highlighted sets. On a completed tap,
 * onTouchEvent gives haptic feedback and, for a neutral button with a label, kicks a Rebound
 * spring whose motion a ViewSpringListener relays to the icon. Neither setter runs during init, so
 * this appearance is not applied until state or labelText is assigned.
 */
package com.zentelor.android.ui.widget.actionbutton

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem
import com.zentelor.android.R
import app.animation.ViewSpringListener

class ActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.actionButtonDefaultStyle,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class State {
        HIGHLIGHTED, NEUTRAL
    }

    /**
     * Each button creates its own SpringSystem, with a single spring driving the icon.
     */
    private val animationHelper = SpringSystem.create()
    private val animator: Spring = animationHelper.createSpring()

    private val backgroundDrawable: GradientDrawable
    private val strokeWidth: Int
    private val strokeColors: ColorStateList?
    private val iconResId: Int
    private val fillColors: ColorStateList?
    private val labelColor: Int
    private val highlightedIconResId: Int
    private val highlightedFillColors: ColorStateList?
    private val highlightedLabelColor: Int

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so feedback fires only for a gesture that
     * began with a down on this view.
     */
    private var touchPressed = false

    var labelText: String? = null
        set(value) {
            field = value
            updateLabel()
        }
    var state = State.NEUTRAL
        set(value) {
            field = value
            updateStateAppearance()
        }

    init {
        backgroundDrawable = GradientDrawable()

        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.layout_action_button, this)
        background = backgroundDrawable

        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.ActionButton,
            defStyleAttr,
            defStyleRes
        )

        val corners = ta.getDimensionPixelSize(
            0,
            0
        )
        strokeWidth = ta.getDimensionPixelSize(
            1,
            0
        )
        // The color state lists may be null when an attribute is unset, and they are handed to the
        // drawable unchanged.
        strokeColors = ta.getColorStateList(
            6
        )
        fillColors = ta.getColorStateList(
            5
        )
        labelColor = ta.getColor(
            8,
            0
        )

        iconResId = ta.getResourceId(
            7,
            0
        )
        highlightedIconResId = ta.getResourceId(
            3,
            0
        )
        highlightedFillColors = ta.getColorStateList(
            2
        )
        highlightedLabelColor = ta.getColor(
            4,
            0
        )

        ta.recycle()

        // Only the spring's current value is ever changed, so each press displaces it from its end
        // value and it settles back, with the listener applying that motion to the icon.
        animator.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(70.0, 3.0))
        val icon = findViewById<ImageView>(R.id.action_image_view)
        animator.addListener(ViewSpringListener(icon, 0.8))

        backgroundDrawable.cornerRadius = corners.toFloat()
        layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
        isClickable = true
    }

    private fun playPressAnimation() {
        // Passing false keeps the spring out of rest, so it animates back from 1.0 instead of
        // stopping there.
        animator.setCurrentValue(1.0, false)
    }

    private fun updateLabel() {
        // Null and empty text both hide the label with GONE, so it takes no space in the row, and
        // the CHANGING layout transition animates the resulting size change.
        if (labelText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.label).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.label).text = labelText
            findViewById<TextView>(R.id.label).visibility = View.VISIBLE
        }
    }

    private fun updateStateAppearance() {
        val resolvedIcon = when (state) {
            State.HIGHLIGHTED -> highlightedIconResId
            State.NEUTRAL -> iconResId
        }
        findViewById<ImageView>(R.id.action_image_view).setImageResource(resolvedIcon)

        val resolvedLabelColor = when (state) {
            State.HIGHLIGHTED -> highlightedLabelColor
            State.NEUTRAL -> labelColor
        }
        findViewById<TextView>(R.id.label).setTextColor(resolvedLabelColor)
        // The label colour also tints the icon, so both switch together with the state.
        findViewById<ImageView>(R.id.action_image_view).setColorFilter(resolvedLabelColor)

        when (state) {
            State.HIGHLIGHTED -> {
                backgroundDrawable.color = highlightedFillColors
                // Highlighted drops the stroke with zero width, while neutral restores the styled
                // width and colours.
                backgroundDrawable.setStroke(0, 0)
            }
            State.NEUTRAL -> {
                backgroundDrawable.color = fillColors
                backgroundDrawable.setStroke(strokeWidth, strokeColors)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> touchPressed = true
            MotionEvent.ACTION_UP -> if (touchPressed) {
                touchPressed = false
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                // Highlighted buttons and buttons without a label still get haptics but no spring
                // animation.
                if (state == State.NEUTRAL && labelText.isNullOrEmpty().not())
                    playPressAnimation()
            }
            MotionEvent.ACTION_CANCEL -> if (touchPressed)
                touchPressed = false
        }
        // The event still reaches the superclass, which handles the click because isClickable is
        // set in init.
        return super.onTouchEvent(event)
    }
}
