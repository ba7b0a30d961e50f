package app.navigation;

/**
 * Base for controllers that host a modal router.
 */

public abstract class ModalRouterHost extends TabResolver {
    public ModalRouterHost() {
        super();
    }

    /**
     * Returns the navigator bound to the router of the hosted modal.
     */
    public abstract AppNavigator getNavigator();
}
