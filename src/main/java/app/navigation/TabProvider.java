package app.navigation;

/**
 * Base for hosts that provide an AppNavigator for each tab.
 */

public abstract class TabProvider extends TabResolver {
    public TabProvider() {
        super();
    }

    public abstract int getTabCount();
    /**
     * Returns the navigator for the tab with this identifier.
     */
    public abstract AppNavigator getTab(int tabIdentifier);
}
