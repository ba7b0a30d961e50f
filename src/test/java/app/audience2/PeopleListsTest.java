/*
 * Each test opens one people list through the real UI and reads its shown texts, either from the
 * latest dialog or from the thread drawer. Seed data is loaded once for the class, and openThread
 * builds MainTabActivity from a notification intent for a thread and then settles. sheet checks
 * that the latest dialog is showing before returning its texts in view order, so the exact-list
 * comparisons depend on that order.
 */
package app.audience2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import java.nio.file.Paths;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * The people lists. Who reacted to a thread (PeopleListController, from a long press on the
 * reaction), a group's members (AudienceListController, from the audience picker) and a thread's
 * whole audience (ThreadAudienceListController, from the drawer's "more" row). stubs/seed-people.json
 * adds six people and a Design group of eight with a thread.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PeopleListsTest extends AppTestBase {

    /**
     * The eight member names of the seeded group, used to check that lists are complete.
     */
    private static final List<String> DESIGN = List.of("Ada Lovelace", "Bob Babbage", "Grace Hopper", "Edsger Dijkstra",
            "Barbara Liskov", "Donald Knuth", "Margaret Hamilton", "Tony Hoare");

    @BeforeClass
    public static void seedPeople() throws Exception {
        // Runs once, before any test of the class.
        server.loadSeed(Paths.get("stubs", "seed-people.json"));
    }

    private static List<String> sheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return Ui.shownTexts(sheet.getWindow().getDecorView());
    }

    private static MainTabActivity openThread(String threadId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .setAction("open_notification").putExtra("threadID", threadId);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, open).setup().get();
        settle();
        return main;
    }

    @Test
    public void aLongPressOnAReactionListsWhoReacted() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        // The reaction is added while signed in as the other user, so the viewer later sees a
        // count of 1 whose only reactor is that user.
        koin(ThreadsAPI.class).addReaction("t-welcome", "1F44D").execute();
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = openThread("t-welcome");
        View reaction = Ui.findShown(main.findViewById(R.id.tab1_container), "1");
        // The count is a text inside the reaction view; climbing to the first long-clickable
        // parent reaches the view that takes the press.
        while (!reaction.isLongClickable()) {
            reaction = (View) reaction.getParent();
        }
        assertTrue(reaction.performLongClick());
        settle();

        // Sheet texts in order: header, cancel, then one row per reactor.
        assertEquals(List.of("1 reaction", "Cancel", "Bob Babbage"), sheet());
    }

    @Test
    public void theAudiencePickerListsAGroupsMembers() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = Screens.startOnTab(R.id.navigation_drafts);
        Ui.tap(main.findViewById(R.id.compose_thread_button));
        ModalActivity composer = Screens.modal(Screens.started());
        Ui.tap(composer.findViewById(R.id.audience_label));
        ModalActivity picker = Screens.modal(Screens.started());
        ((EditText) picker.findViewById(R.id.audience_picker_search_bar_textView)).setText("Design");
        settle();
        // The search narrows the list to the group, and tapping its member count opens the member
        // sheet.
        Ui.tap(picker.findViewById(android.R.id.content), "8 members");

        List<String> members = sheet();
        assertEquals(List.of("Design", "Cancel", "8 members of Acme"), members.subList(0, 3));
        // Only the first three texts are ordered; member rows are checked as a set.
        assertTrue(members.toString(), members.containsAll(DESIGN));
    }

    @Test
    public void theThreadDrawerOpensTheWholeAudience() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity main = openThread("t-design");
        ViewGroup items = Ui.top(main, R.id.tab1_container).getView().findViewById(R.id.toolbar_items);
        // The last toolbar item's first child is the control that opens the thread details drawer.
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(0));
        Screens.drawFrames(main);
        View drawer = main.findViewById(R.id.thread_details_drawer);
        List<String> shown = Ui.shownTexts(drawer);
        assertTrue(shown.toString(), shown.containsAll(List.of("8 members", "+2 more")));
        // The drawer previews six of the eight members, so 8 − 6 leaves 2 hidden and the row reads
        // +2 more.
        assertEquals(6, DESIGN.stream().filter(shown::contains).count());

        Ui.tap(drawer, "+2 more");
        Screens.drawFrames(main);
        List<String> audience = Ui.shownTexts(drawer);
        assertTrue(audience.toString(), audience.contains("Audience"));
        // After the tap the drawer lists all eight under an Audience heading.
        assertTrue(audience.toString(), audience.containsAll(DESIGN));
    }
}
