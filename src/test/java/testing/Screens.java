package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import org.robolectric.Robolectric;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

/** Ways into the screens of the main tabs, as a signed-in user reaches them. */
public final class Screens {

    private Screens() {
    }

    /** Starts MainTabActivity as Android does for the signed-in user, and shows the tab of this menu item. */
    public static MainTabActivity startOnTab(int menuItem) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AppTestBase.settle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(menuItem);
        AppTestBase.settle();
        return main;
    }

    /** The intent of the activity the app started last. */
    public static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the modal screen of this intent as Android does. */
    public static ModalActivity modal(Intent intent) {
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        AppTestBase.settle();
        return modal;
    }

    /** Hands what the modal finished with back to the activity that started it. */
    public static void returnResult(ModalActivity modal, Intent startedWith, MainTabActivity main) {
        shadowOf(main).receiveResult(startedWith, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        AppTestBase.settle();
    }

    /** Opens the More dropdown of the profile tab's toolbar and taps the item that reads this text. */
    public static void profileMenu(MainTabActivity main, String item) {
        ViewGroup items = Ui.top(main, R.id.tab5_container).getView().findViewById(R.id.toolbar_items);
        ViewGroup more = (ViewGroup) items.getChildAt(items.getChildCount() - 1);
        Ui.tap(more.getChildAt(0));
        View menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Ui.tap(menu, item);
    }

    /**
     * Draws the window for a while: Robolectric draws no frames by itself, and a drawer
     * (DrawerLayout's ViewDragHelper) only moves on a drawn frame.
     */
    public static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        AppTestBase.settle();
    }

    /** What the profile tab shows now. */
    public static View profileTab(MainTabActivity main) {
        return main.findViewById(R.id.tab5_container);
    }
}
