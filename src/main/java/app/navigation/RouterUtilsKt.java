/*
 * Returns the controller at the top of a router's backstack.
 */
package app.navigation;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Convenience function that gets the top controller.
 * Throws if the backstack is empty.
 */
public final class RouterUtilsKt {
    public static final Controller getTopController(Router $this$topController) {
        Intrinsics.checkNotNullParameter($this$topController, "<this>");
        if($this$topController.getBackstack().size() != 0) {
            List<RouterTransaction> backstack = $this$topController.getBackstack();
            Intrinsics.checkNotNullExpressionValue(backstack, "backstack");
            // The last transaction in the backstack is the top one, so its controller is the one
            // currently shown.
            return CollectionsKt.last(backstack).controller();
        } else {
            throw new IllegalStateException("Attempting to retrieve controller from empty backstack");
        }
    }
}
