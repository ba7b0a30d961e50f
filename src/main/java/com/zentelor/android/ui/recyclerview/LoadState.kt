package com.zentelor.android.ui.recyclerview

/**
 * Where a list's data stands: not asked for yet, being fetched, fetched, or failed.
 */
enum class LoadState {
    NOT_LOADED,
    LOADING,
    LOADED,
    FAILED
}
