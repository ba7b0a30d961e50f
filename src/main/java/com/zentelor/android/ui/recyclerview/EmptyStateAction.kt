package com.zentelor.android.ui.recyclerview

import android.view.View

/**
 * The button of an empty-state row: its text, its look, an optional start icon and what a tap
 * does.
 */
class EmptyStateAction(
    val text: Int,
    val style: Style,
    val iconResId: Int?,
    val onClick: View.OnClickListener
) {
    enum class Style {
        PRIMARY,
        WHITE
    }
}
