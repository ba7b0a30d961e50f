/*
 * Draws a rounded reaction toggle: an icon and optional label in a horizontal LinearLayout. Its
 * GradientDrawable background and text take colors from the style for either the neutral or
 * highlighted state. Setting labelText, imageResId or state restyles the view at once. A completed
 * touch gives haptic feedback and, when the button is neutral and labelled, kicks a spring that
 * moves the icon; clicks go through normal View handling.
 */
package app.reactions.summary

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
import app.animation.ViewSpringListener
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem
import com.google.android.flexbox.FlexboxLayout
import com.zentelor.android.R

class ReactionButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.style.AppTheme_ActionButton_ReactionButton,
        defStyleRes: Int = R.style.AppTheme_ActionButton_ReactionButton
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    enum class ReactionState {
        HIGHLIGHTED,
        NEUTRAL
    }

    var labelText: String? = null
        set(value) {
            field = value
            updateLabel()
        }

    /**
     * Initial values here are assigned straight to the backing fields, so no setter runs during
     * construction. The icon and colors appear only once a caller sets imageResId or state.
     */
    var imageResId: Int = 0
        set(value) {
            field = value
            updateStyle()
        }

    /**
     * Action button state
     */
    var state: ReactionState = ReactionState.NEUTRAL
        set(value) {
            field = value
            updateStyle()
        }

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so feedback fires only for a gesture that
     * started on this view and was not cancelled.
     */
    private var touchPressed = false
    private val reactionHelper = SpringSystem.create()
    private val stateAnimator = reactionHelper.createSpring()

    private val background = GradientDrawable()

    private val strokeWidth: Int
    private val neutralStrokeColor: ColorStateList?
    private val neutralFillColor: ColorStateList?
    private val neutralTextColor: Int
    private val highlightedFillColor: ColorStateList?
    private val highlightedTextColor: Int
    private val highlightedStrokeColor: ColorStateList?

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // The margins of 20 are in pixels. The params are FlexboxLayout ones, for use inside a
        // FlexboxLayout parent.
        layoutParams = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 20
            bottomMargin = 20
        }
        // Inflates the icon and label children into this view. The findViewById calls below and in
        // updateLabel and updateStyle depend on this having run first.
        View.inflate(context, R.layout.layout_reaction_button, this)

        setBackground(background)

        // Values are read by index from the two styleable arrays. Absent dimensions and colors
        // fall back to 0, and absent color state lists to null.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ActionButton, defStyleAttr, defStyleRes)
        val contentStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ReactionButton, defStyleAttr, defStyleRes)

        val radius = styledAttributes.getDimensionPixelSize(0, 0)
        strokeWidth = styledAttributes.getDimensionPixelSize(1, 0)
        neutralStrokeColor = styledAttributes.getColorStateList(6)
        neutralFillColor = styledAttributes.getColorStateList(5)
        neutralTextColor = styledAttributes.getColor(8, 0)
        highlightedFillColor = styledAttributes.getColorStateList(2)
        highlightedTextColor = styledAttributes.getColor(4, 0)
        highlightedStrokeColor = contentStyledAttributes.getColorStateList(0)

        styledAttributes.recycle()
        contentStyledAttributes.recycle()

        stateAnimator.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(70.0, 3.0))
        stateAnimator.addListener(ViewSpringListener(findViewById<ImageView>(R.id.reaction_image_view), 0.8))

        background.cornerRadius = radius.toFloat()

        // Animates size changes of this layout, such as the label appearing or disappearing.
        layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // Makes super.onTouchEvent consume the gesture, so this view keeps receiving the UP or
        // CANCEL that follows ACTION_DOWN, and click listeners run.
        isClickable = true
    }

    /**
     * Animate action button tap
     */
    private fun animateTap() {
        // Moves the spring to 1.0 without changing its end value, so it animates back toward that
        // end value and the listener moves the icon along.
        stateAnimator.setCurrentValue(1.0, false)
    }

    private fun updateLabel() {
        val text = labelText
        if (text == null || text.isEmpty()) {
            findViewById<TextView>(R.id.reaction_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.reaction_text).text = labelText
            findViewById<TextView>(R.id.reaction_text).visibility = View.VISIBLE
        }
    }

    private fun updateStyle() {
        findViewById<ImageView>(R.id.reaction_image_view).setImageResource(imageResId)

        val textColor: Int = when (state) {
            ReactionState.NEUTRAL -> neutralTextColor
            ReactionState.HIGHLIGHTED -> highlightedTextColor
        }
        findViewById<TextView>(R.id.reaction_text).setTextColor(textColor)

        when (state) {
            ReactionState.NEUTRAL -> {
                background.setColor(neutralFillColor)
                background.setStroke(strokeWidth, neutralStrokeColor)
            }
            ReactionState.HIGHLIGHTED -> {
                background.setColor(highlightedFillColor)
                background.setStroke(strokeWidth, highlightedStrokeColor)
            }
        }
    }

    /**
     * For example, DOWN then UP on a neutral button labelled "3" gives haptic feedback and the
     * spring. The same on a highlighted button gives feedback only, and DOWN then CANCEL gives
     * neither.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPressed = true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (touchPressed) {
                    touchPressed = false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (touchPressed) {
                    touchPressed = false
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    if (state == ReactionState.NEUTRAL && !labelText.isNullOrEmpty()) {
                        animateTap()
                    }
                }
            }
        }
        // Always defers to LinearLayout's handling, which performs the click on UP; the
        // bookkeeping above never consumes events itself.
        return super.onTouchEvent(ev)
    }

}
