/*
 * Builds a segmented toggle. setTitles inflates one button per title into the button holder and
 * sizes the cursor view to one segment. updateSelection slides the cursor under the chosen button
 * and animates the text colors. A button click selects its index first and then tells the
 * OnSegmentSelectedListener; select shows nothing until setTitles has made buttons.
 */
package app.ui.drawable

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import app.resources.ResourceIds
import app.viewutil.getColor
import com.zentelor.android.R

class SegmentedToggleControl(
    private val view: View,
    private val delegate: OnSegmentSelectedListener
) {
    private var selectedIndex = 0
    private var buttons = emptyList<Button>()

    fun setTitles(@StringRes titles: List<Int>) {
        // Clears buttons from an earlier call; an empty list returns here, before the cursor width
        // would be divided by zero.
        view.findViewById<LinearLayout>(ResourceIds.buttonHolder).removeAllViewsInLayout()
        if (titles.isEmpty()) {
            buttons = emptyList()
            return
        }
        buttons = titles.mapIndexed { index, title -> LayoutInflater.from(view.context)
            .inflate(
                R.layout.layout_toggle_control_button,
                view.findViewById<LinearLayout>(ResourceIds.buttonHolder),
                false
            ).let {
                // An inflated view that is not a Button becomes null and is dropped by
                // filterNotNull.
                if(it is Button) {
                    it.text = it.context.getString(title)
                    it.setOnClickListener { _ ->
                            select(index)
                            delegate.onSegmentSelected(index)
                        }
                    it
                } else null
            }
        }.filterNotNull().also {
            it.forEach { button ->
                view.findViewById<LinearLayout>(ResourceIds.buttonHolder).addView(button)
            }
        }
        val buttonSidePadding = view.context.resources.getDimensionPixelSize(R.dimen.segmented_toggle_control_inset)
        view.findViewById<View>(ResourceIds.selectedCursor).let {
            it.layoutParams = it.layoutParams.apply {
                // Segment width is the root's layout width minus the inset on both sides, split
                // evenly: a width of 600 px, an inset of 12 and 3 buttons give (600 - 24) / 3 =
                // 192.
                width = (view.layoutParams.width - (buttonSidePadding*2))/buttons.size
            }
        }
        // animated=true gets past the early return even though selectedIndex starts at 0, so the
        // first button is always styled.
        updateSelection(0, true)
    }

    private fun updateSelection(index: Int, animated: Boolean) {
        // Selecting the index already chosen, without animation, changes nothing.
        if(index == selectedIndex && !animated) return
        selectedIndex = index
        val numButtons = buttons.size
        if(numButtons > 0 && index < buttons.size) {
            val inset = view.context.resources.getDimensionPixelSize(R.dimen.segmented_toggle_control_inset)
            view.findViewById<LinearLayout>(ResourceIds.buttonHolder).let {
                // Cursor x is the inset plus one share of the holder width per index: a holder 576
                // px wide with 3 buttons puts index 2 at inset + 192 * 2. If the holder has not
                // been laid out, its width is 0 and the cursor stays at the inset.
                val cursorUnitWidth = it.width.toFloat() / numButtons.toFloat()
                val cursor = view.findViewById<View>(ResourceIds.selectedCursor)
                    cursor.animate().x(inset + (cursorUnitWidth * index))
            }
            // Each button's text color is animated through setTextColor, the selected one toward
            // iris_shell and the others toward iris_near_black.
            buttons.forEachIndexed { i, button ->
                val colorAnimation = ObjectAnimator.ofInt(
                    button,
                    "textColor",
                    getColor(
                        view.context,
                        if (i == index) R.color.iris_shell else R.color.iris_near_black
                    )
                )
                // ArgbEvaluator blends the colors channel by channel instead of counting through
                // the packed int.
                colorAnimation.setEvaluator(ArgbEvaluator())
                colorAnimation.start()
            }
        }
    }

    fun select(index: Int) { updateSelection(index, false) }

    fun setVisible(visible: Boolean) {
        // GONE also frees the layout space the control took.
        view.visibility = if(visible) View.VISIBLE else View.GONE
    }

    interface OnSegmentSelectedListener { fun onSegmentSelected(position: Int) }

}
