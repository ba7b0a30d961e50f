package com.zentelor.android.ui.recyclerview

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zentelor.android.ui.recyclerview.PullActionController.PullAction

/**
 * The row of pull actions shown above a list while the user pulls it down: up to three slots,
 * left, centre and right, each an icon over its label, filling the given container. A null action
 * leaves its slot empty. The selected slot is drawn at full strength and the others dimmed.
 */
class PullActionsView(
    val container: ViewGroup,
    left: PullAction?,
    center: PullAction,
    right: PullAction?
) {
    enum class PullActionPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    private val slots: Map<PullActionPosition, TextView?>

    init {
        container.removeAllViews()
        slots = mapOf(
            PullActionPosition.LEFT to addSlot(left),
            PullActionPosition.CENTER to addSlot(center),
            PullActionPosition.RIGHT to addSlot(right)
        )
    }

    private fun addSlot(action: PullAction?): TextView? {
        val slot = TextView(container.context).apply {
            gravity = Gravity.CENTER
            if (action != null) {
                setCompoundDrawablesWithIntrinsicBounds(0, action.iconRes, 0, 0)
                setText(action.labelRes)
            } else {
                visibility = View.INVISIBLE
            }
        }
        container.addView(slot, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return if (action != null) slot else null
    }

    fun selectPosition(position: PullActionPosition) {
        slots.forEach { (slotPosition, slot) ->
            slot?.alpha = if (slotPosition == position) SELECTED_ALPHA else UNSELECTED_ALPHA
        }
    }

    fun setActionsVisible(visible: Boolean) {
        container.alpha = 1f
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A pull too short to reveal the actions: the row shows faintly, as a hint of what a longer
     * pull does.
     */
    fun onPartialPull() {
        container.visibility = View.VISIBLE
        container.alpha = PARTIAL_ALPHA
    }

    /**
     * Grows the slot's icon and label with the pull, from 80% of full size at no progress to full
     * size at the threshold (progress 1) and beyond.
     */
    fun updateProgress(position: PullActionPosition, progress: Float) {
        val slot = slots[position] ?: return
        val scale = MIN_SCALE + (1f - MIN_SCALE) * progress.coerceIn(0f, 1f)
        slot.scaleX = scale
        slot.scaleY = scale
    }

    private companion object {
        const val SELECTED_ALPHA = 1f
        const val UNSELECTED_ALPHA = 0.4f
        const val PARTIAL_ALPHA = 0.3f
        const val MIN_SCALE = 0.8f
    }
}
