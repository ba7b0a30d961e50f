/*
 * Opens app links through Start.link while signed in and checks which Conductor controller ends up
 * on top and which texts it shows. Numeric links resolve against a seed loaded once for the class,
 * which gives a thread, a group and a user. An unknown number or a non-numeric path leaves the
 * inbox in place, and the non-numeric path is also handed to a browser intent. Links for
 * notification settings and for email verification switch to the fifth tab and put their
 * controller on top there.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import app.account.EmailSettingsController;

import app.editprofile.ProfileController;
import app.notification.settings.GlobalNotificationSettingsController;
import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.features.groups.GroupController;
import com.zentelor.android.features.threaddetails.ThreadDetailsController;
import inbox.InboxController;
import java.nio.file.Paths;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** An app link opened while signed in shows what its uid names, in the tab that is open. */
public class DeepLinkHandlerTest extends AppTestBase {

    @BeforeClass
    public static void seedNumericUids() throws Exception {
        // Loaded in @BeforeClass into the static server, so these records exist for every test in
        // the class.
        server.loadSeed(Paths.get("stubs", "seed-links.json"));
    }

    /**
     * Reads the top controller of the first tab's container, which shows the inbox when a link
     * opens nothing in the app.
     */
    private static Controller shown(MainTabActivity activity) {
        return Ui.top(activity, R.id.tab1_container);
    }

    @Test
    public void aLinkToAThreadOpensTheThread() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link("https://app.example/44");

        assertEquals(ThreadDetailsController.class, shown(activity).getClass());
        List<String> texts = Ui.shownTexts(shown(activity).getView());
        assertTrue(texts.toString(), texts.contains("Launch plan"));
    }

    @Test
    public void linksToAGroupAndToAUserOpenThem() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link("https://app.example/43");
        assertEquals(GroupController.class, shown(activity).getClass());
        assertTrue(Ui.shownTexts(shown(activity).getView()).toString(), Ui.shownTexts(shown(activity).getView()).contains("Design"));

        // The same variable is reused for the second link; only the returned activity is
        // inspected.
        activity = Start.link("https://app.example/42");
        assertEquals(ProfileController.class, shown(activity).getClass());
        assertTrue(Ui.shownTexts(shown(activity).getView()).toString(), Ui.shownTexts(shown(activity).getView()).contains("Hedy Lamarr"));
    }

    @Test
    public void aLinkToAnUnknownUidOpensNothing() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link("https://app.example/999999");

        assertEquals(InboxController.class, shown(activity).getClass());
        // No started activity means the unknown uid neither opened another screen nor fell back to
        // the browser.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAppLinkThatNamesNothingInTheAppOpensInTheBrowser() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link("https://app.example/pricing");

        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser receives the same URL with wasRedirected=true added as a query, and the
        // inbox stays on top in the app.
        assertEquals("https://app.example/pricing?wasRedirected=true", browser.getDataString());
        assertEquals(InboxController.class, shown(activity).getClass());
    }

    @Test
    public void linksToNotificationSettingsAndToAnEmailCheckOpenThemOnTheMeTab() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.link("https://app.example/account/notifications");
        // A visible fifth container shows that the link switched tabs rather than pushing onto the
        // current one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab5_container).getVisibility());
        assertEquals(GlobalNotificationSettingsController.class, Ui.top(activity, R.id.tab5_container).getClass());

        // The server acts as the user to add a second email, which sends a verification mail; the
        // link from that mail is then opened like any other link.
        server.actAs("u-ada", "api/addEmail", "email", "ada@home.test");
        activity = Start.link(server.lastEmail("ada@home.test", "verifyEmail").get("link"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab5_container).getVisibility());
        assertEquals(EmailSettingsController.class, Ui.top(activity, R.id.tab5_container).getClass());
    }
}
