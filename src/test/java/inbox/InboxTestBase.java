package inbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/**
 * The main screen as a signed-in user sees it, what a user does with its lists, and what the other
 * seeded users do meanwhile through their own clients.
 */
abstract class InboxTestBase extends AppTestBase {

    static final String ADA = "u-ada";
    static final String BOB = "u-bob";

    /** Posts a thread as this user straight to these users in org1, each of whom gets a request to respond; returns its id. */
    static String postThread(String userId, String title, String text, String... toIds) throws Exception {
        return postThreadIn(userId, "org1", title, text, toIds);
    }

    /** Posts a thread as this user straight to these users in this org; returns its id. */
    static String postThreadIn(String userId, String orgId, String title, String text, String... toIds) throws Exception {
        List<String> form = new ArrayList<>(Arrays.asList("title", title, "document", paragraph(text), "parentType", "USER", "orgID", orgId,
                "isPersonal", "false", "clientRequestUUID", UUID.randomUUID().toString(), "contentType", "THREAD"));
        for (String id : toIds) {
            form.add("toIDs[]");
            form.add(id);
        }
        return (String) server.actAs(userId, "api/createContent", form.toArray(new String[0])).get("uid");
    }

    private static ActivityController<MainTabActivity> started;

    /** Starts the app's main screen, which opens on the Inbox tab. */
    static MainTabActivity open() {
        started = Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();
        return started.get();
    }

    /** Recreates the main screen as a rotation would. */
    static MainTabActivity recreate() {
        started.recreate();
        settle();
        return started.get();
    }

    /** Closes the main screen as Android would when the test ends, so its socket and screens stop with it. */
    @After
    public void closeMainScreen() {
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** The list of the screen on top of the Inbox tab. */
    static RecyclerView inboxList(MainTabActivity activity) {
        return Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.recycler_view);
    }

    /** The list of the screen on top of the Inbox tab, whatever screen that is. */
    static RecyclerView topList(MainTabActivity activity) {
        return listUnder(Ui.top(activity, R.id.tab1_container).getView());
    }

    private static RecyclerView listUnder(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = listUnder(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts of every row of the list, in order, scrolling it through as a user would. */
    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                texts.addAll(Ui.shownTexts(row.itemView));
            }
        }
        scrollTo(list, 0);
        return texts;
    }

    /** The texts between a section header and the next one (or the end). */
    static List<String> section(List<String> texts, String header, String next) {
        int start = texts.indexOf(header) + 1;
        int end = next == null ? texts.size() : texts.indexOf(next);
        return start == 0 || end < start ? new ArrayList<>() : new ArrayList<>(texts.subList(start, end));
    }

    /** Scrolls the list to the first row below the header row that shows this text, and taps it. */
    static void tapRow(RecyclerView list, String header, String text) {
        Ui.tap(rowShowing(list, header, text), text);
    }

    /** The first row below the header row (or any row, for a null header) that shows this text, scrolled into view. */
    static View rowShowing(RecyclerView list, String header, String text) {
        boolean below = header == null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && !below) {
                below = Ui.findShown(row.itemView, header) != null;
            } else if (row != null && Ui.findShown(row.itemView, text) != null) {
                return row.itemView;
            }
        }
        assertNotNull("no row shows \"" + text + "\" in " + rowTexts(list), null);
        return null;
    }

    /** Pulls the list down from its top and lets go, as a user does to refresh it. */
    static void pullDown(RecyclerView list) {
        scrollTo(list, 0);
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 30; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + step * 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 31 * 16, MotionEvent.ACTION_UP, x, y + 600, 0));
        settle();
    }

    /** Swipes a row of the list towards the left edge, as a user dismisses it. */
    static void swipeLeft(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getY() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.04f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 21 * 16, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        settle();
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
