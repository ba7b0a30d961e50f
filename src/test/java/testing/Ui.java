package testing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does with a screen: reads the texts that show and taps the controls that show. */
public final class Ui {

    private Ui() {
    }

    /** The texts of the TextViews (and their hints, where empty) that are shown under this view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown TextView under this view whose text is exactly this, or null. */
    public static TextView findShown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findShown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a control, which must be shown, then lets the app answer. */
    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        AppTestBase.settle();
    }

    /** Taps the shown control that reads this text (or the clickable view around it). */
    public static void tap(View root, String text) {
        View view = findShown(root, text);
        assertNotNull("no shown \"" + text + "\" in " + shownTexts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View && view != root) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Fails unless this control shows on the screen clear of the view drawn over it (a tap there would reach that view). */
    public static void assertNotUnder(View control, View over) {
        Rect shown = new Rect();
        Rect covering = new Rect();
        assertTrue("not on screen: " + control, control.getGlobalVisibleRect(shown));
        assertFalse(control + " at " + shown + " lies under " + over,
                over.getGlobalVisibleRect(covering) && Rect.intersects(shown, covering));
    }

    /** The controller on top of the Conductor router in this container of the activity. */
    public static Controller top(Activity activity, int container) {
        Router router = Conductor.attachRouter(activity, activity.findViewById(container), null);
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    /**
     * Draws the activity's window frame by frame for half a second, as the display would, so what
     * moves as it is drawn (a drawer sliding open or shut) comes to rest. Robolectric draws nothing
     * by itself.
     */
    public static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Saves what the activity shows as target/screens/<name>.png, to be looked at. The test class
     * needs {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} and {@code @Config(qualifiers =
     * "w360dp-h640dp-xhdpi")} for the picture to show the screen as a phone would.
     */
    public static Path screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** The same for the window of a view, such as a dialog's decor view. */
    public static Path screenshot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Path file = Paths.get("target", "screens", name + ".png");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
