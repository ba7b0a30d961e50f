/*
 * Each test drives sign-up through the SignUpTestBase helpers against the test server. It follows
 * emailed links read from server.lastEmail, or links the server makes while acting as an existing
 * user. It ends by checking the outcome through the signed-in app's own ThreadsAPI or the screens
 * it opens. The four paths are: joining the org of one's email domain, creating an org and
 * inviting someone, accepting a space invitation link, and accepting an emailed invitation.
 */
package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Org;
import com.zentelor.android.data.models.ThreadField;
import com.zentelor.android.features.groups.GroupController;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testing.Ui;

/** Joining the org of one's domain, creating an org and accepting an invitation, during sign-up. */
public class OrgOnboardingTest extends SignUpTestBase {

    /**
     * Fetches the signed-in user's orgs synchronously and keeps only their names, in server order.
     */
    private static List<String> myOrgNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (Org org : koin(ThreadsAPI.class).getMyOrgs().execute().body()) {
            names.add(org.getName());
        }
        return names;
    }

    @Test
    public void theEmailedActivationLinkOffersTheOrgOfTheEmailsDomainToJoin() throws Exception {
        openSignUp("carol@acme.test");
        createAccount("a-long-password", "Carol", "Coe");
        // The activation link reopens sign-up with the email filled in and locked.
        openLink(server.lastEmail("carol@acme.test", "verificationCode").get("link"));
        TextView email = screen().findViewById(R.id.email);
        assertEquals("carol@acme.test", email.getText().toString());
        assertFalse(email.isEnabled());

        tap("Continue");
        // The account steps are filled again after the link; the join screen then offers Acme, the
        // org matching the acme.test domain.
        createAccount("a-long-password", "Carol", "Coe");
        assertTrue(signUpTop() instanceof JoinOrgController);
        assertTrue(Ui.shownTexts(screen()).contains("Acme"));
        tap("Join");

        assertRestartedSignedIn();
        assertEquals(List.of("Acme"), myOrgNames());
    }

    @Test
    public void aNewUserCreatesAnOrgAndInvitesAColleague() throws Exception {
        // newco.test has no org, so this user creates one and then invites a colleague on the next
        // screen.
        openSignUp("olga@newco.test");
        createAccount("a-long-password", "Olga", "Owner");
        enterEmailedCode("olga@newco.test");
        tap("Your organization");
        fill(R.id.org_name, "NewCo");
        tap("Create organization");
        ((TextView) screen().findViewById(R.id.inviteList).findViewById(R.id.email_input)).setText("pat@newco.test");
        tap("Send invites");

        assertRestartedSignedIn();
        assertEquals(List.of("NewCo"), myOrgNames());
        // The colleague's invitation email carries an /emailInvitation link.
        assertTrue(server.lastEmail("pat@newco.test", "invitation").get("link").contains("/emailInvitation?"));
    }

    @Test
    public void aSpaceInvitationLinkSignsUpIntoThatSpace() throws Exception {
        // Acting as u-ada, the server makes an invitation link for g-general, which the signed-out
        // app then opens.
        openLink((String) server.actAs("u-ada", "api/getOrCreateInvitationLink", "objectID", "g-general").get("invitationUrl"));
        fill(R.id.email, "ivy@fresh.test");
        tap("Continue");
        createAccount("a-long-password", "Ivy", "Invited");
        enterEmailedCode("ivy@fresh.test");
        assertTrue(signUpTop() instanceof SignUpInvitationsController);
        tap("Accept");

        MainTabActivity main = openApp();
        // After the restart, the group tab shows the space the invitation was for.
        assertTrue(Ui.top(main, R.id.tab2_container) instanceof GroupController);
        assertTrue(Ui.shownTexts(main.findViewById(R.id.tab2_container)).contains("General"));
    }

    @Test
    public void anEmailedInvitationIsAcceptedOnceTheAccountIsMade() throws Exception {
        // Acting as u-ada, this adds eve by email to g-general, so the server sends her an
        // invitation email.
        server.actAs("u-ada", "api/addToGroup", "groupID", "g-general", "emails[]", "eve@fresh.test");
        String link = server.lastEmail("eve@fresh.test", "invitation").get("link");
        openLink(link);
        assertEquals("eve@fresh.test", ((TextView) screen().findViewById(R.id.email)).getText().toString());
        tap("Continue");
        createAccount("a-long-password", "Eve", "Emailed");
        assertTrue(signUpTop() instanceof SignUpInvitationsController);
        tap("Accept");

        assertRestartedSignedIn();
        // The link's invitationID identifies the invitation, and its first chained invitation must
        // now be accepted.
        String invitationId = android.net.Uri.parse(link).getQueryParameter("invitationID");
        assertTrue(koin(ThreadsAPI.class).getInvitationDetails(null, null, invitationId, ThreadField.Companion.getRequiredFields(), null)
                .execute().body().getChainedInvitations().get(0).isAccepted());
    }
}
