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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testing.Ui;

/**
 * C4: the toolbar's badge counts what is unread in the user's other orgs; its org button opens the
 * org switcher, whose choice is kept and reloads the tabs for that org; an org the user joins
 * while the app shows (orgUpdates) is offered; log out forgets the choice.
 */
public class OrgSwitchTest extends InboxTestBase {

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Bob starts an org, Ada joins it, and Bob asks Ada something there; returns the org's id. */
    private static String bobsOrgWithAQuestionForAda(String name) throws Exception {
        OtherUser bob = OtherUser.signIn(server, "bob@acme.test", "difference-engine");
        bob.post("api/createOrg", "name", name, "userID", "u-bob", "domain", name.toLowerCase() + ".test", "logoFileID", "",
                "canAtDomainAutoJoin", "false", "emails[]", "ada@acme.test");
        JSONArray orgs = new JSONObject(bob.post("api/getMyOrgs/")).getJSONArray("result");
        String orgId = null;
        for (int i = 0; i < orgs.length(); i++) {
            if (name.equals(orgs.getJSONObject(i).getString("name"))) {
                orgId = orgs.getJSONObject(i).getString("uid");
            }
        }
        OtherUser.signIn(server, "ada@acme.test", "analytical-engine").post("api/joinOrg/", "orgID", orgId);
        bob.postThreadIn(orgId, name + " kickoff", "Welcome aboard", "u-ada");
        return orgId;
    }

    private static TextView badge(MainTabActivity activity) {
        return Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.search_toolbar_notification_badge);
    }

    @Test
    public void theOrgButtonSwitchesOrganizationAndTheInboxFollows() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = open();
        assertEquals("org1", prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));
        String initech = bobsOrgWithAQuestionForAda("Initech");
        settle();
        assertEquals("1", badge(activity).getText().toString());
        assertTrue(badge(activity).isShown());

        Ui.tap(Ui.top(activity, R.id.tab1_container).getView().findViewById(R.id.org_selector_button));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> offered = Ui.shownTexts(sheet);
        String dot = activity.getString(R.string.label_badge_dot);
        assertEquals(Arrays.asList("Cancel", "Acme", "Initech", "1 notification", dot, "Personal workspace"), offered);
        Ui.tap(sheet, "Initech");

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
        assertEquals("-3", prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();
        ViewGroup items = Ui.top(activity, R.id.tab5_container).getView().findViewById(R.id.toolbar_items);
        Ui.tap(((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.tap(menu.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.logout));

        assertTrue(activity.isFinishing());
        assertNull(prefs().getString("PreferencesPersistence.CURRENT_ORG_ID", null));
    }
}
