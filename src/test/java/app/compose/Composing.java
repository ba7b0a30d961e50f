package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.api.ThreadsAPI;
import app.di.AppModules;
import com.google.firebase.FirebaseApp;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.core.context.GlobalContext;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.api.DataStreamType;
import com.zentelor.android.data.models.ContentDraft;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.ExpandedThread;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.AppTestBase;
import testing.Ui;

/** What the composing tests share: the main screen on the Drafts tab, the composer it opens, the server's view. */
final class Composing extends AppTestBase {

    private Composing() {
    }

    static ThreadsAPI api() {
        return koin(ThreadsAPI.class);
    }

    static void signInAda() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
    }

    /**
     * MainTabActivity, with Ada signed in, started as the launcher would and switched to the Drafts
     * tab, once its socket listens to every stream but OTHER (what the server changes from then on
     * reaches it; an earlier test's app may still be listening too).
     */
    static ActivityController<MainTabActivity> mainOnDraftsTab() {
        int listening = server.tappedSources("u-ada");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitUntil("the app listens on the socket", () -> server.tappedSources("u-ada") >= listening + DataStreamType.values().length - 1);
        Ui.tap(main.get().findViewById(R.id.navigation_drafts));
        return main;
    }

    /** The thread composer opened from the Drafts tab's new-thread button; the main screen stops under it. */
    static ModalActivity openComposer(ActivityController<MainTabActivity> main) {
        Ui.tap(main.get().findViewById(R.id.compose_thread_button));
        main.pause().stop();
        return startedModal();
    }

    /**
     * Ends the app as a restart would (its screens and its Koin graph, with every single in it)
     * and starts it again: the application's onCreate and MainTabActivity on the Drafts tab.
     */
    static ActivityController<MainTabActivity> restart(ActivityController<MainTabActivity> main) {
        main.pause().stop().destroy();
        FirebaseApp.clearInstancesForTest();
        GlobalContext.INSTANCE.unloadKoinModules(Arrays.asList(AppModules.getDataModule(), AppModules.getPushModule(), AppModules.getCrashlyticsModule()));
        GlobalContext.INSTANCE.stopKoin();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().onCreate();
        return mainOnDraftsTab();
    }

    /** The item of the composer's bottom bar at this position: the voice memo, the image picker, then the text styles. */
    static View composerAction(Activity composer, int position) {
        return ((RecyclerView) composer.findViewById(R.id.actions_recyclerView)).getChildAt(position);
    }

    /** The lifecycle of each modal screen started here, which chooseAudience moves on as Android would. */
    private static final Map<Activity, ActivityController<ModalActivity>> modals = new WeakHashMap<>();

    /** The ModalActivity the app started last, started as Android would. */
    static ModalActivity startedModal() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ModalActivity.class), intent.getComponent());
        // Android gives the window of the activity on top the focus, which the mention suggestions wait for.
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().windowFocusChanged(true);
        modals.put(modal.get(), modal);
        settle();
        return modal.get();
    }

    /** Hands what a finished activity set as its result back to the activity that started it. */
    static void returnResult(Activity started, Activity to) {
        shadowOf(to).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        settle();
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Types the title and the body; the body's cursor is left after the text, as typing leaves it. */
    static void write(Activity composer, String title, String text) {
        ((EditText) composer.findViewById(R.id.titleInput)).setText(title);
        EditText body = composer.findViewById(R.id.edit_text_view);
        body.setText(text);
        body.setSelection(body.length());
        settle();
    }

    /** Opens the composer from main's Drafts tab, chooses the General group and writes the thread. */
    static ModalActivity writeToGeneral(ActivityController<MainTabActivity> main, String title, String text) {
        ModalActivity composer = openComposer(main);
        chooseAudience(composer, "Gen", "General");
        write(composer, title, text);
        return composer;
    }

    /** In the audience picker the composer opens: searches, picks the row that reads name, saves. */
    static void chooseAudience(ModalActivity composer, String query, String name) {
        Ui.tap(composer.findViewById(R.id.audience_label));
        modals.get(composer).pause().stop();
        ModalActivity picker = startedModal();
        ((EditText) picker.findViewById(R.id.audience_picker_search_bar_textView)).setText(query);
        settle();
        tapRow(picker, name);
        Ui.tap(content(picker), composer.getString(R.string.action_save));
        assertTrue(picker.isFinishing());
        modals.get(picker).pause();
        returnResult(picker, composer);
        modals.get(composer).start().resume();
        modals.get(picker).stop().destroy();
        settle();
    }

    /** Taps the list row that shows this text. */
    static void tapRow(Activity activity, String text) {
        View row = findInList(content(activity), text);
        assertTrue("no row " + text + " in " + Ui.shownTexts(content(activity)), row != null);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Ui.tap(row);
    }

    private static View findInList(View view, String text) {
        if (view instanceof RecyclerView) {
            return Ui.findShown(view, text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInList(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run until the condition holds (socket pushes and uploads come in their own time), or fails. */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets this much of the app's time pass on the main thread. */
    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** A thread draft stored on the server as another of Ada's sessions would save it. */
    static String serverDraft(String title, String text, String threadId) throws Exception {
        return api().createThreadDraft(title, paragraph(text), Collections.emptyList(), Collections.emptyList(), "g-general", threadId,
                ContentType.THREAD, "org1", false, UUID.randomUUID().toString()).execute().body().getUid();
    }

    /** What the server answers to a request, as a user of the API reads it. */
    static <T> T answer(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static List<ContentDraft> drafts() {
        return answer(api().getNMostRecentDrafts(50, Collections.emptyList(), "2100-01-01T00:00:00.000Z", "org1", false)).getDrafts();
    }

    static ContentDraft draft(String title) {
        return drafts().stream().filter(d -> title.equals(d.getTitle())).findFirst().orElse(null);
    }

    static List<ExpandedThread> generalThreads() {
        return answer(api().getFeed(20, "g-general", null, null, false, false, false, Collections.emptyList(), "2100-01-01T00:00:00.000Z")).getThreads();
    }

    static ExpandedThread generalThread(String title) {
        return generalThreads().stream().filter(t -> title.equals(t.getTitle())).findFirst().orElse(null);
    }

    /**
     * The blocks of a posted thread's document, in order: a paragraph as its text, exactly, any other
     * block as its type.
     */
    static List<String> blocks(ExpandedThread thread) throws Exception {
        JSONArray nodes = new JSONObject(thread.getRawDocument()).getJSONArray("nodes");
        List<String> blocks = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            StringBuilder text = new StringBuilder();
            JSONArray leaves = node.optJSONArray("nodes");
            for (int j = 0; leaves != null && j < leaves.length(); j++) {
                text.append(leaves.getJSONObject(j).optString("text"));
            }
            blocks.add("paragraph".equals(node.optString("type")) ? text.toString() : node.optString("type"));
        }
        return blocks;
    }
}
