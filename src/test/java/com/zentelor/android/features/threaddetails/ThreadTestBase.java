package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import app.api.ThreadsAPI;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.ExpandedThread;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testing.Screens;
import testing.AppTestBase;
import testing.Ui;

/**
 * Base of the thread-details tests: the thread screen's drawer, and the modal screens it opens.
 * The app's model caches are Kotlin objects that take their socket streams from the first app the
 * test JVM starts, so a later test sees a change the server made by opening the thread again.
 */
public abstract class ThreadTestBase extends AppTestBase {

    /** Adds stubs/seed-thread.json: Alan (in no thread), Kay (her account still has follow-ups) with her Lab thread, and a thread to delete. */
    @BeforeClass
    public static void loadThreadSeed() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-thread.json"));
    }

    /** The row of a RecyclerView under root that shows this text. */
    static View row(View root, String text) {
        View view = Ui.findShown(root, text);
        assertNotNull("no shown \"" + text + "\" in " + Ui.shownTexts(root), view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Posts a comment as the user signed in last, through the app's API client; gives its id. */
    static String comment(String parentId, String text) throws Exception {
        return koin(ThreadsAPI.class).createContent(parentId, ContentType.COMMENT, paragraph(text), UUID.randomUUID().toString()).execute().body().getUid();
    }

    /** The thread as the server now gives it to the user signed in last. */
    static ExpandedThread fetch(String threadId) throws Exception {
        return koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList(threadId), Collections.emptyList()).execute().body().get(threadId);
    }

    /**
     * Lets the app run and draws the window a few times. Robolectric draws no frames by itself,
     * and the drawer (DrawerLayout's ViewDragHelper) and bottom sheets only move on a drawn frame.
     */
    static void frames(Activity activity) {
        frames(activity.getWindow().getDecorView());
    }

    static void frames(View decor) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        settle();
    }

    /** Taps More in the thread's toolbar and gives back the drawer it opens. */
    public static View openDrawer(Activity main) {
        ViewGroup items = main.findViewById(R.id.toolbar_items);
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(0));
        frames(main);
        return main.findViewById(R.id.thread_details_drawer);
    }

    /** Taps a control that reads this text in the drawer, lets the drawer move, and gives the drawer back. */
    public static View tapInDrawer(Activity main, String text) {
        Ui.tap(main.findViewById(R.id.thread_details_drawer), text);
        frames(main);
        return main.findViewById(R.id.thread_details_drawer);
    }

    /** The window of the dialog or bottom sheet shown last, once it has moved into place. */
    static View dialog() {
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        frames(window);
        return window;
    }

    /** The screen the app started last, as ModalActivity runs it. */
    static Modal nextModal() {
        Intent intent = Screens.started();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        settle();
        return new Modal(intent, modal);
    }

    /** A modal screen and the intent that started it. */
    static final class Modal {
        final Intent intent;
        final ModalActivity activity;

        Modal(Intent intent, ModalActivity activity) {
            this.intent = intent;
            this.activity = activity;
        }

        View content() {
            return activity.findViewById(android.R.id.content);
        }

        /** Hands what the finished modal set as its result back to the screen that opened it. */
        void returnTo(Activity opener) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(opener).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
            settle();
        }
    }
}
