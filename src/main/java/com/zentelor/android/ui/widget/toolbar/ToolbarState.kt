package com.zentelor.android.ui.widget.toolbar

/**
 * How far a collapsing toolbar is scrolled: fully open, fully collapsed, or in between.
 */
enum class ToolbarState {
    EXPANDED,
    COLLAPSED,
    IDLE,
}
