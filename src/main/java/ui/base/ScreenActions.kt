package ui.base

/**
 * Actions a tab screen offers from its toolbar and from pulling down its list: search, the
 * recently viewed screen, and scrolling back to the top when the title is tapped.
 */
interface ScreenActions {

    fun onSearchRequested()

    fun onRecentRequested()

    fun onTitleClicked()
}
