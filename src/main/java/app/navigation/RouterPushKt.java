/*
 * Pushes a controller onto a Conductor router, using the shared default transition for both
 * entering and leaving.
 */
package app.navigation;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import kotlin.jvm.internal.Intrinsics;
import transitions.DefaultChangeHandler;

public final class RouterPushKt {

    public static final void pushController(Router router, Controller controller) {
        Intrinsics.checkNotNullParameter(router, "<this>");
        Intrinsics.checkNotNullParameter(controller, "controller");
        // Setting the pop handler as well makes back navigation animate the same way as the push.
        router.pushController(RouterTransaction.Companion.with(controller).pushChangeHandler(new DefaultChangeHandler()).popChangeHandler(new DefaultChangeHandler()));
    }
}
