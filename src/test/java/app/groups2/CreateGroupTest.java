/*
 * Drives the create-group modal from the Groups tab through to the backend and back. Each test
 * opens the modal from the header's add button or the getting-started card, fills the form and
 * taps Create, then reads the stored group through the API with myGroup rather than trusting the
 * UI. The request field holds the intent that started the modal, so returnResult can hand the
 * modal's result back to the main screen, which then shows the new group. The cases are an
 * org-wide public group, a refused empty name, a private group with picked members and a personal
 * group.
 */
package app.groups2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupPrivacy;
import com.zentelor.android.features.groups.GroupController;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import testing.Screens;
import testing.Ui;

/** A group is created in the create-group screen, with its members, and opens on its first visit. */
public class CreateGroupTest extends GroupsTestBase {

    /**
     * The intent the main screen fired to open the create-group modal. It is kept so returnResult
     * can deliver the modal's result under the same request. It is set by openCreateGroupForAcme
     * and by the personal-group test.
     */
    private Intent request;

    /** Taps the Acme header's add button, which opens the create-group screen for Acme. */
    private ModalActivity openCreateGroupForAcme() throws Exception {
        // Screens.started must be read after the tap, since it returns the intent that the tap
        // fired. startModal then checks that the intent asks for CREATE_GROUP and stops the main
        // screen.
        openGroupsTabAsAda();
        Ui.tap(tab.findViewById(R.id.add_button));
        request = Screens.started();
        return startModal(request, "CREATE_GROUP");
    }

    /**
     * Sets the text directly, with no key events. The id must name an EditText in the modal, or
     * the cast throws.
     */
    private static void type(ModalActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void aGroupForEveryoneInTheOrgOpensOnItsFirstVisit() throws Exception {
        ModalActivity create = openCreateGroupForAcme();
        View form = create.findViewById(android.R.id.content);
        // The form starts with the org-wide audience and public discovery, and the privacy and
        // member-count checks below rely on both.
        assertTrue(Ui.shownTexts(form).containsAll(Arrays.asList("Create group", "Everyone in Acme", "Anyone in Acme can find it")));
        type(create, R.id.name_field, "Design");
        type(create, R.id.description_field, "Pixels and type");
        Ui.tap(form, "Create");

        // A successful create closes the modal by itself. A refused one leaves it open, as the
        // empty-name test shows.
        assertTrue(create.isFinishing());
        Group design = myGroup("Design");
        assertEquals("org1", design.getOrgId());
        assertEquals(GroupPrivacy.PUBLIC, design.getPrivacy());
        // With the org-wide audience, every person in the seeded org becomes a member, which the
        // seed makes ten.
        assertEquals(10, design.getMembers().size());

        // This restarts the main screen, passes in the modal's result and resumes it. Only after
        // that is the new group's screen on top of the tab.
        returnResult(request, create);
        assertEquals(GroupController.class, top().getClass());
        List<String> texts = Ui.shownTexts(tab);
        // The shown texts are the failure message, so a miss prints what was on screen. An empty
        // new group shows the first-visit prompt and the default templates.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Design", "For Design", "Mentions", "Make a decision")));

        // On a first visit the group asks how to notify; the choice is stored and the question goes.
        Ui.tap(tab, "Mentions");
        // The choice is read back from the backend under the kind "group" and the new group's uid,
        // not from the screen.
        assertEquals("MENTIONS_ONLY", koin(ThreadsAPI.class).getUserNotificationSetting("group", design.getUid()).execute().body());
        assertFalse(Ui.shownTexts(tab).contains("For Design"));
    }

    @Test
    public void aGroupWithoutANameIsRefused() throws Exception {
        ModalActivity create = openCreateGroupForAcme();
        // The user's group count before the tap is compared afterwards, to prove that no group was
        // created.
        int groups = koin(ThreadsAPI.class).getMyGroups().execute().body().size();

        Ui.tap(create.findViewById(android.R.id.content), "Create");

        // The name field carries the required-field error, and the modal stays open.
        assertEquals(create.getString(R.string.error_field_required), ((EditText) create.findViewById(R.id.name_field)).getError());
        assertFalse(create.isFinishing());
        assertEquals(groups, koin(ThreadsAPI.class).getMyGroups().execute().body().size());
    }

    @Test
    public void thePeopleChosenInThePickerAreThePrivateGroupsMembers() throws Exception {
        ModalActivity create = openCreateGroupForAcme();
        View form = create.findViewById(android.R.id.content);
        type(create, R.id.name_field, "Launch");
        // The audience must be set to selected people before the audience label is tapped, because
        // that tap is what opens the picker.
        Ui.tap(form, "Selected people");
        Ui.tap(form, "Private");
        Ui.tap(form, create.getString(R.string.label_audience_text_view));
        Intent pickerRequest = Screens.started();
        ModalActivity picker = startModal(pickerRequest, "AUDIENCE_PICKER");
        pick(picker, "Bob", "Bob Babbage");
        // The picker was started by the create modal, not the main screen, so its result goes to
        // the modal's shadow. settle lets the form show the chosen person.
        shadowOf(create).receiveResult(pickerRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertTrue(Ui.shownTexts(form).contains("Bob Babbage"));

        Ui.tap(form, "Create");

        assertTrue(create.isFinishing());
        Group launch = myGroup("Launch");
        assertEquals(GroupPrivacy.PRIVATE, launch.getPrivacy());
        // The creator is listed first, followed by the person picked.
        assertEquals(Arrays.asList("u-ada", "u-bob"), launch.getMembers());
    }

    @Test
    public void theCreateGroupCardMakesAPersonalGroup() throws Exception {
        // Carol is in no group, unless a group for everyone in Acme was made before.
        signIn("carol@acme.test", "punched-cards");
        // The user leaves each group they are in, so the tab shows the getting-started card.
        for (Group group : koin(ThreadsAPI.class).getMyGroups().execute().body()) {
            koin(ThreadsAPI.class).leaveGroup(group.getUid()).execute();
        }
        // This signs in again and starts a fresh main screen, so the list reflects the groups just
        // left.
        openGroupsTab("carol@acme.test", "punched-cards");
        Ui.tap(tab, activity.getString(R.string.getting_started_create_forum_action));
        request = Screens.started();
        ModalActivity create = startModal(request, "CREATE_GROUP");
        View form = create.findViewById(android.R.id.content);
        // A personal group offers no org-wide audience.
        assertFalse(Ui.shownTexts(form).contains("Everyone in Acme"));
        type(create, R.id.name_field, "Notes");
        Ui.tap(form, "Create");

        Group notes = myGroup("Notes");
        assertNull(notes.getOrgId());
        // Comparing against Boolean.TRUE makes a null value fail as well as false.
        assertEquals(Boolean.TRUE, notes.isPersonal());
        returnResult(request, create);
        assertEquals(GroupController.class, top().getClass());
        assertTrue(Ui.shownTexts(tab).contains("Notes"));
    }
}
