/*
 * Shows one tab at a time from tab controllers keyed by identifier, and keeps one BackStackManager
 * so Back undoes in-tab screen pushes and tab switches in reverse order. setup must run first:
 * before it no tab exists and selectedIndex is -1, so getTab2 throws. saveState and setup together
 * carry the stack and selection across a Bundle.
 */
package app.navigation

import android.os.Bundle
import android.view.Menu

internal class TabController : TabProvider() {
    private val tabs: MutableMap<Int, BaseTabController2> = LinkedHashMap()
    private val backStack: BackStackManager = BackStackManager()
    private var selectedIndex: Int = -1
    private var menu: Menu? = null

    /**
     * Returns the selected index, not a count; BaseTabController compares its tab identifier to
     * it.
     */
    override fun getTabCount(): Int = selectedIndex

    val currentCoordinator: AppNavigator
        get() = getTab(selectedIndex)

    val currentTab: TabLifecycle
        get() = getTab2(selectedIndex)

    fun setup(selectedIndex: Int, args: Bundle?, navigationMenu: Menu, vararg tabCoordinators: BaseTabController2) {
        for (controller in tabCoordinators) {
            tabs[controller.getTabIdentifier()] = controller
            // Every notification from a tab's state relay records one ControllerPush.
            controller.getStateRelay().addObserver(this) { _ -> pushRootEntry()
            }
        }

        this.menu = navigationMenu

        val index: Int = args?.getInt(SAVED_STATE_TAB, selectedIndex) ?: selectedIndex
        selectTab(index)

        // Set after selectTab, so a saved stack replaces any entry that call pushed.
        backStack.entries = args?.getParcelableArrayList(SAVED_STATE_BACK_STACK) ?: arrayListOf()
    }

    fun clearMenu() {
        menu = null
    }

    fun handleBack(): Boolean {
        return when (val action = backStack.pop()) {
            null -> false
            is TabAction.TabSwitch -> selectTab(action.index, isBackAction = true).let { true }
            // A drawer or the top screen itself may take Back without popping the screen. Its
            // entry is then kept for the Back that does.
            is TabAction.ControllerPush -> getTab2(selectedIndex).let { tab ->
                val screens = tab.backstackSize
                tab.handleBack().also { if (it && tab.backstackSize == screens) backStack.push(action) }
            }
        }
    }

    fun getTab2(position: Int): BaseTabController2 {
        return tabs[position] ?: throw IllegalStateException("Missing tab for $position")
    }

    override fun getTab(position: Int): AppNavigator {
        return getTab2(position).navigator
    }

    fun selectTab(index: Int, setMenuActive: Boolean = true, isBackAction: Boolean = false) {
        // Records the tab being left, except on first selection, reselection or a Back replay.
        // Example: on tab 0, selecting 2 pushes TabSwitch(0); Back pops it and reselects 0 with no
        // new entry.
        if (selectedIndex != -1 && selectedIndex != index && !isBackAction) {
            backStack.push(TabAction.TabSwitch(selectedIndex))
        }

        deactivateTabs()

        selectedIndex = index
        getTab2(index).show()
        // The tab index doubles as the menu item id; after clearMenu nothing is checked.
        if (setMenuActive) menu?.findItem(index)?.isChecked = true
    }

    fun isSelected(index: Int): Boolean {
        return selectedIndex == index
    }

    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(SAVED_STATE_BACK_STACK, backStack.entries)
        outState.putInt(SAVED_STATE_TAB, selectedIndex)
    }

    private fun pushRootEntry() {
        backStack.push(TabAction.ControllerPush)
    }

    private fun deactivateTabs() {
        tabs.values.forEach { it.hide() }
    }

    companion object {
        private const val SAVED_STATE_BACK_STACK = "TabController.SAVED_STATE_BACK_STACK"
        private const val SAVED_STATE_TAB = "TabController.SAVED_STATE_TAB"
    }
}
