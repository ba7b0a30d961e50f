/*
 * Tests the org switcher through two things: the shared-preferences key that holds the current org
 * id, and the views of the Inbox toolbar. A helper has the server create a second org as ADA while
 * the main screen is open, so the app learns of it live. BOB then joins that org and posts a
 * thread asking ADA to respond, which leaves one unread item outside the current org for the badge
 * to count.
 */
package inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.core.OrgStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testing.Ui;

/**
 * The toolbar's badge counts what is unread in the user's other orgs; its org button opens the
 * org switcher, whose choice is kept and reloads the tabs for that org; an org the user starts
 * while the app shows (orgUpdates) is offered; log out forgets the choice.
 */
public class OrgSwitchTest extends InboxTestBase {

    private static SharedPreferences prefs() {
        // Reads the app's default-named private preferences, the same file the current-org key is
        // checked in.
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Ada starts an org while the app shows, Bob joins it and asks Ada something there; returns the org's id. */
    private static String adasOrgWithAQuestionFromBob(String name) throws Exception {
        // The org is created as ADA with BOB's address among the invited emails. The settle() that
        // follows lets the new org reach OrgStore before it is looked up by name.
        server.actAs(ADA, "api/createOrg", "name", name, "userID", ADA, "domain", name.toLowerCase() + ".test", "logoFileID", "",
                "canAtDomainAutoJoin", "false", "emails[]", "bob@acme.test");
        settle();
        // get() throws when no org of that name is in the store, so the test fails here if the org
        // update never arrived.
        String orgId = koin(OrgStore.class).getOrgs().stream().filter(org -> name.equals(org.getName())).findFirst().get().getUid();
        server.actAs(BOB, "api/joinOrg", "orgID", orgId);
        postThreadIn(BOB, orgId, name + " kickoff", "Welcome aboard", ADA);
        return orgId;
    }

    private static TextView badge(MainTabActivity activity) {
        return Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.search_toolbar_notification_badge);
    }

    @Test
    public void theOrgButtonSwitchesOrganizationAndTheInboxFollows() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        // Before any switch, the stored current org is "org1".
        assertEquals("org1", prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));
        String initech = adasOrgWithAQuestionFromBob("Initech");
        settle();
        // The badge shows "1", counting the single request waiting in the other org.
        assertEquals("1", badge(activity).getText().toString());
        assertTrue(badge(activity).isShown());

        Ui.tap(Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.org_selector_button));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> offered = Ui.shownTexts(sheet);
        String dot = activity.getString(R.string.label_badge_dot);
        // The sheet's texts must match exactly and in order, including the count label and the
        // badge-dot string, which is read from resources so the check follows the app's own text.
        assertEquals(Arrays.asList("Cancel", "Acme", "Initech", "1 notification", dot, "AL", "Personal workspace"), offered);
        Ui.tap(sheet, "Initech");

        // Choosing an org closes the sheet, stores the new id, reloads the feed without org1's
        // threads, and hides the badge.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(initech, prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));
        List<String> feed = section(rowTexts(inboxList(activity)), "All threads", null);
        assertTrue(feed.toString(), feed.contains("Initech kickoff"));
        assertFalse(feed.toString(), feed.contains("Welcome to General"));
        assertFalse(badge(activity).isShown());
    }

    @Test
    public void logOutForgetsTheChosenOrganization() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        Ui.tap(Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.org_selector_button));
        Ui.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Personal workspace");
        // Choosing the personal workspace stores "-3" as the current org id.
        assertEquals("-3", prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();
        ViewGroup items = Ui.top(activity, R.id.tab5_container).getView().findViewById(R.id.toolbar_items);
        // The overflow button is the last toolbar item on the Profile tab; it opens a popup whose
        // logout entry is found by its string resource.
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.tap(menu.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.logout));

        assertTrue(activity.isFinishing());
        // After logout the key is gone, so the null default comes back.
        assertNull(prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));
    }
}
