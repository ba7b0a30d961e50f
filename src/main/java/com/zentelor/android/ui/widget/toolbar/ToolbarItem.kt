/*
 * Defines the fixed set of toolbar buttons, each giving an icon resource plus click handling
 * through ToolbarClicks. Each item owns its own observer list. ActivityItem notifies that list
 * when its state changes, so observers can redraw with the new icon.
 */
package com.zentelor.android.ui.widget.toolbar

import com.zentelor.android.R
import app.core.WeakObserverList
import app.core.ObserverExtensionsKt.notifyObservers
import toolbar.ToolbarClicks

sealed class ToolbarItem: ToolbarClicks() {

    /**
     * Observers told that this item's icon may have changed. Only ActivityItem notifies them.
     */
    private val updates = WeakObserverList<Unit>()
    abstract val iconRes: Int

    fun getUpdates(): WeakObserverList<Unit> {
        return updates
    }

    class SearchItem: ToolbarItem() {
        override val iconRes: Int = R.drawable.ic_magnifying_glass
    }

    class ActivityItem(): ToolbarItem() {
        enum class ActivityState {
            NORMAL,
            BELL,
            HEART
        }
        private var state: ActivityState = ActivityState.NORMAL

        override val iconRes: Int
            get() {
                // The icon is derived from the current state each time it is read, so it always
                // matches the last setState call.
                return when(state) {
                    ActivityState.NORMAL -> R.drawable.ic_activity
                    ActivityState.BELL -> R.drawable.ic_active_bell
                    ActivityState.HEART -> R.drawable.ic_action_heart_filled
                }
            }

        fun setState(value: ActivityState) {
            state = value
            // Observers are notified even when the new state equals the old one.
            notifyObservers(getUpdates())
        }
    }
    class MoreItem: ToolbarItem() {
        override val iconRes: Int = R.drawable.ic_more
    }

    class ClockItem: ToolbarItem() {
        override val iconRes: Int = R.drawable.ic_clock_small
    }
}
