/*
 * Drives the profile tab's Emails screen and checks each result against the test server, not only
 * the screen. The helpers open the screen, fetch the user's record from the server, reduce email
 * records to addresses, and climb from a shown address to its list row. The main test runs in
 * order: add, resend, open the emailed link in a new MainTabActivity, wait for the primary choice,
 * switch primary, then remove the old address after confirming. Two short tests cover adding while
 * the socket is down and a malformed address that leaves submit disabled.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserEmail;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testing.AppTestBase;
import testing.Screens;
import testing.Ui;

/**
 * From the profile dropdown's Emails a user adds an address, has the verification email sent
 * again, verifies it through the emailed /verifyEmail link, makes it primary and removes the old one.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmailSettingsTest extends AppTestBase {

    private static View openEmails(MainTabActivity main) {
        Screens.profileMenu(main, "Emails");
        // The screen is the top controller of the profile tab's router, and its view is the root
        // the tests search.
        return Ui.top(main, R.id.tab5_container).getView();
    }

    private static User bob() throws Exception {
        // Reads the user from the server on every call, so assertions see the server's state
        // rather than the app's cache.
        return koin(ThreadsAPI.class).getUsersByID(Collections.singletonList("u-bob")).execute().body().get(0);
    }

    private static List<String> addresses(List<UserEmail> emails) {
        List<String> list = new ArrayList<>();
        for (UserEmail email : emails) {
            list.add(email.getEmail());
        }
        return list;
    }

    /** The row of the email list that shows this address. */
    private static View row(View screen, String email) {
        View row = Ui.findShown(screen, email);
        // Climbs parents until one contains a delete button, which marks the row; the address must
        // be shown, since a null from findShown would be dereferenced here.
        while (row.findViewById(R.id.deleteBtn) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void anAddedEmailIsVerifiedByItsLinkThenMadePrimaryAndTheOldOneRemoved() throws Exception {
        signIn("bob@acme.test", "difference-engine");
        View screen = openEmails(Screens.startOnTab(R.id.navigation_profile));
        ((EditText) screen.findViewById(R.id.text_field)).setText("bob@engines.test");
        assertTrue(screen.findViewById(R.id.submitBtn).isEnabled());
        Ui.tap(screen.findViewById(R.id.submitBtn));
        assertEquals(List.of("bob@engines.test"), addresses(bob().getUnverifiedEmails()));
        View added = row(screen, "bob@engines.test");
        assertTrue(Ui.shownTexts(added).toString(), Ui.shownTexts(added).contains("Unverified email"));

        Ui.tap(added, "Resend link");
        assertEquals("Verification email sent", ShadowToast.getTextOfLatestToast());
        // Adding sent the first verification email and Resend link the second, hence two in the
        // outbox for that address.
        assertEquals(2, server.outbox().stream().filter(e -> "bob@engines.test".equals(e.get("to"))).count());

        String link = server.lastEmail("bob@engines.test", "verifyEmail").get("link");
        // The emailed link reaches the app as an ACTION_VIEW intent to a fresh MainTabActivity;
        // the toast and the server state confirm the verification.
        MainTabActivity linked = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        settle();
        assertEquals("Your email is verified", ShadowToast.getTextOfLatestToast());
        assertTrue(addresses(bob().getVerifiedEmails()).contains("bob@engines.test"));
        View verified = Ui.top(linked, R.id.tab5_container).getView();

        // The new address joins the primary-email choices once the app hears of the change.
        settleUntil(() -> ((Spinner) verified.findViewById(R.id.sourceSpinner)).getCount() == 2);
        ((Spinner) verified.findViewById(R.id.sourceSpinner)).setSelection(1);
        // Index 1 is the second of the two choices, the newly verified address; selecting it makes
        // that address primary on the server.
        settle();
        assertEquals("bob@engines.test", bob().getEmail());

        Ui.tap(row(verified, "bob@acme.test"), "Remove");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Removal happens only after the confirmation dialog's positive button is tapped.
        Ui.tap(((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(addresses(bob().getVerifiedEmails()).contains("bob@acme.test"));
        assertNull(Ui.findShown(verified, "bob@acme.test"));
    }

    @Test
    public void anAddedEmailShowsWhenTheSocketIsDown() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        View screen = openEmails(Screens.startOnTab(R.id.navigation_profile));
        // With the socket down, no socket event can update the list, so the added address must
        // show from the add call alone.
        koin(SocketManager.class).disconnect();
        ((EditText) screen.findViewById(R.id.text_field)).setText("ada@engines.test");
        Ui.tap(screen.findViewById(R.id.submitBtn));
        settle();

        assertNotNull(Ui.findShown(screen, "ada@engines.test"));
    }

    @Test
    public void anInvalidAddressCannotBeAdded() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        View screen = openEmails(Screens.startOnTab(R.id.navigation_profile));
        ((EditText) screen.findViewById(R.id.text_field)).setText("ada@engines");

        // Validation runs on the text alone: no tap is made, and the button stays disabled.
        assertFalse(screen.findViewById(R.id.submitBtn).isEnabled());
    }
}
