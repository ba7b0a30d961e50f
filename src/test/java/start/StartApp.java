/*
 * Launches the app under Robolectric as a device launch would, following each activity it starts,
 * then reports the resulting screen. It resolves the package's launcher intent and builds and sets
 * up each activity. After each one it asks the shadow application for the next activity started,
 * up to MAX_HOPS, and keeps the last activity that is not finishing. It then prints the Conductor
 * routers found through the LifecycleHandler fragment, recursing into the child routers of each
 * top controller, and prints visible texts. It draws the decor view to a PNG and finally checks
 * that the app's TierManager points at the test server.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.api.TierManager;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.internal.LifecycleHandler;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testing.AppTestBase;

/**
 * Starts the app on the JVM, as the README's "Start" section describes: the backend replacement with
 * stubs/seed.json on free loopback ports, the app pointed at it through the threads.api,
 * threads.socket and threads.assets properties, then the manifest's application and its launcher activity, following
 * the activities it starts. Prints the screen that stays (activity, Conductor backstacks, visible
 * texts) and saves it as target/start/screen.png. Not part of the test suite (its name does not end
 * in Test); run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final Path SCREEN = Paths.get("target", "start", "screen.png");
    /**
     * Caps the chain of activity starts, so activities that keep starting others end after ten
     * instead of looping forever.
     */
    private static final int MAX_HOPS = 10;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("backend api " + server.apiUrl() + " socket " + server.socketUrl());
        System.out.println("application " + application.getClass().getName());

        // getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("The manifest has no MAIN/LAUNCHER activity");
        }
        Activity shown = null;
        // The loop ends when no further activity was started, at the hop cap, or when an intent
        // resolves to nothing.
        for (int hop = 0; intent != null && hop < MAX_HOPS; hop++) {
            ComponentName target = intent.resolveActivity(application.getPackageManager());
            if (target == null) {
                System.out.println("started outside the app " + intent);
                break;
            }
            String name = target.getClassName();
            System.out.println("starting " + name + " " + intent);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            settle();
            // An activity that finishes itself, such as one that only forwards, is not kept; any
            // later activity that stays open replaces an earlier one.
            if (!controller.get().isFinishing()) {
                shown = controller.get();
            }
            // Pops the next intent the shadow application recorded, or null when there is none,
            // which ends the loop.
            intent = shadowOf(application).getNextStartedActivity();
        }
        if (shown == null) {
            throw new IllegalStateException("Every activity started has finished");
        }

        System.out.println("shown activity " + shown.getClass().getName());
        printControllers(shown);
        View decor = shown.getWindow().getDecorView();
        System.out.println("visible texts:");
        printTexts(decor);
        save(decor);
        System.out.println("screen " + SCREEN.toAbsolutePath());
        printBackend();
    }

    /** The addresses the app's own TierManager gives, which must be the backend replacement's. */
    private static void printBackend() {
        // getOrNull returns null when Koin has not been started, so the report prints a message
        // instead of throwing.
        Koin koin = GlobalContext.INSTANCE.getOrNull();
        // Koin looks classes up by their Kotlin class, hence the conversion; no qualifier and no
        // parameters are passed.
        TierManager tiers = koin == null ? null : koin.getOrNull(JvmClassMappingKt.getKotlinClass(TierManager.class), null, null);
        if (tiers == null) {
            System.out.println("app backend: no TierManager in Koin");
            return;
        }
        System.out.println("app backend api " + tiers.getApi() + " socket " + tiers.getSocket());
        // start() calls this last, so the mismatch error comes only after the screen has been
        // printed and saved.
        if (!tiers.getApi().equals(server.apiUrl()) || !tiers.getSocket().equals(server.socketUrl())) {
            throw new IllegalStateException("The app is not pointed at the backend replacement");
        }
    }

    private static void printControllers(Activity activity) {
        // Any result other than a LifecycleHandler under this tag means no routers are reported.
        Fragment handler = activity.getFragmentManager().findFragmentByTag("LifecycleHandler");
        if (!(handler instanceof LifecycleHandler)) {
            System.out.println("conductor: no router");
            return;
        }
        for (Router router : ((LifecycleHandler) handler).getRouters()) {
            printRouter(activity.getResources(), router, "");
        }
    }

    private static void printRouter(Resources resources, Router router, String indent) {
        List<RouterTransaction> backstack = router.getBackstack();
        List<String> names = new ArrayList<>();
        for (RouterTransaction transaction : backstack) {
            names.add(transaction.controller().getClass().getName());
        }
        // The last backstack entry is the shown controller.
        Controller top = backstack.isEmpty() ? null : backstack.get(backstack.size() - 1).controller();
        System.out.println(indent + "router " + idName(resources, router.getContainerId()) + " backstack " + names
                + (top == null ? "" : " shown " + top.getClass().getName()
                        + (top.getView() != null && top.getView().isShown() ? "" : " (not visible)")));
        // Only the top controller's child routers are followed, so routers nested in controllers
        // lower in the stack are not printed.
        if (top != null) {
            for (Router child : top.getChildRouters()) {
                printRouter(resources, child, indent + "  ");
            }
        }
    }

    private static String idName(Resources resources, int id) {
        // Ids whose top (package) byte is zero are not resource ids and print as numbers. For
        // example, 42 prints "42", while 0x7f0a0012 has package byte 0x7f and is looked up by
        // name.
        if ((id & 0xff000000) == 0) {
            return String.valueOf(id);
        }
        try {
            return resources.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so a hidden subtree is skipped as a
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // Empty text falls back to the hint, so empty inputs still show their prompt.
            if (text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + " \"" + text + "\"");
            } else if (textView.getHint() != null && textView.getHint().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + " hint \"" + textView.getHint() + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View decor) throws Exception {
        // The decor view must be laid out, because a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Files.createDirectories(SCREEN.getParent());
        try (OutputStream out = Files.newOutputStream(SCREEN)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
