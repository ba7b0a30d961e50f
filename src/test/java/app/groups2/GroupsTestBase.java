package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.lifecycle.Lifecycle;
import app.api.ThreadsAPI;
import app.compose.ComposerSource;
import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupPrivacy;
import java.nio.file.Paths;
import java.util.Collections;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testing.Screens;
import testing.AppTestBase;
import testing.Ui;

/**
 * The groups tests start from MainTabActivity, signed in as a seeded user, on the Groups tab.
 * stubs/seed-groups.json adds Carol (in Acme, in no group), a nine-member group "All hands" and a
 * thread by Bob in General.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GroupsTestBase extends AppTestBase {

    protected ActivityController<MainTabActivity> main;
    protected MainTabActivity activity;
    /** The Groups tab's container. */
    protected View tab;

    @BeforeClass
    public static void seedGroups() throws Exception {
        server.loadSeed(Paths.get("stubs", "seed-groups.json"));
    }

    /** Signs in, starts the main screen as Android does and opens the Groups tab. */
    protected void openGroupsTab(String email, String password) throws Exception {
        signIn(email, password);
        startMain();
    }

    /** Starts the main screen as Android does and opens the Groups tab. */
    protected void startMain() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = main.get();
        settle();
        Ui.tap(activity.findViewById(R.id.navigation_groups));
        tab = activity.findViewById(R.id.tab2_container);
    }

    protected void openGroupsTabAsAda() throws Exception {
        openGroupsTab("ada@acme.test", "analytical-engine");
    }

    /** The screen on top of the Groups tab. */
    protected Controller top() {
        return Ui.top(activity, R.id.tab2_container);
    }

    /** Taps the top screen's toolbar back button. */
    protected void tapBack() {
        Ui.tap(top().getView().findViewById(R.id.action_button));
    }

    /**
     * Opens the open group's sidebar with the toolbar's last button (More) and returns its drawer,
     * once a sidebar closing before has slid shut.
     */
    protected View openSidebar() {
        Ui.drawFrames(activity);
        ViewGroup items = top().getView().findViewById(R.id.toolbar_items);
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(0));
        Ui.drawFrames(activity);
        return top().getView().findViewById(R.id.group_details_drawer);
    }

    /** Creates a group of Acme as Ada through the API, for a test that starts with one. */
    protected static String createGroup(String name, GroupPrivacy privacy, boolean everyone) throws Exception {
        return koin(ThreadsAPI.class).createGroup("org1", name, privacy, null, everyone, Collections.emptyList()).execute().body().getGroupID();
    }

    /** The signed-in user's group of this name, as the backend has it, or null. */
    protected static Group myGroup(String name) throws Exception {
        for (Group group : koin(ThreadsAPI.class).getMyGroups().execute().body()) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /** What the thread composer the app started begins from (its text is the group it writes to). */
    protected static ComposerSource.ContentReference composerStarted() {
        Intent started = Screens.started();
        assertEquals("THREAD_COMPOSER", String.valueOf(started.getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW")));
        Bundle args = started.getBundleExtra("ModalActivity.EXTRA_MODAL_ARGUMENTS");
        return args.getParcelable("ThreadComposerController.ARG_MODE");
    }

    /** Starts the modal screen the app asked for; it covers the main screen, which Android stops. */
    protected ModalActivity startModal(Intent intent, String expected) {
        assertEquals(expected, String.valueOf(intent.getSerializableExtra("ModalActivity.EXTRA_MODAL_VIEW")));
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            main.pause().stop();
        }
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        settle();
        return modal;
    }

    /** Chooses the person found by this search in the audience picker and saves the choice. */
    protected static void pick(ModalActivity picker, String search, String name) {
        ((EditText) picker.findViewById(R.id.audience_picker_search_bar_textView)).setText(search);
        settle();
        View root = picker.findViewById(android.R.id.content);
        Ui.tap(root, name);
        Ui.tap(root, "Done");
    }

    /** The finished modal's result comes back to the main screen as it returns to the front. */
    protected void returnResult(Intent request, Activity modal) {
        main.start();
        shadowOf(activity).receiveResult(request, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        main.resume();
        settle();
    }
}
