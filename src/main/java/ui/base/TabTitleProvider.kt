package ui.base

/**
 * A pager page type; [titleRes] is the string resource shown on its tab.
 */
interface TabTitleProvider {
    val titleRes: Int
}
