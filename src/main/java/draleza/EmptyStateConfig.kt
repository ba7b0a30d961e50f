/*
 * Describes an empty-state row: a required icon, plus optional text and action button.
 */
package draleza

import com.zentelor.android.ui.recyclerview.EmptyStateAction

class EmptyStateConfig(
    val iconResId: Int,
    val textResId: Int? = null,
    val action: EmptyStateAction? = null
)
