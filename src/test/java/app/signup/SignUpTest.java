/*
 * Each test starts from openSignUp with a fresh address. It walks the password, name, picture and
 * emailed-code steps through the SignUpTestBase helpers. It then checks which controller is on top
 * of the sign-up container and what it shows. Some tests also check what AuthService or the server
 * holds afterwards. The covered cases are: the happy path into a new space, a short password, a
 * wrong code, a resent code, back navigation, a changed email, and an uploaded picture.
 */
package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accounts.persistence.AuthService;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.features.groups.GroupController;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import testing.Ui;

/** A new user signs up from the sign-in screen and lands in the space they created. */
public class SignUpTest extends SignUpTestBase {

    @Test
    public void anEmailNewToTheServiceGoesOnToThePasswordStep() {
        openSignUp("nell@fresh.test");

        assertTrue(signUpTop() instanceof PasswordController);
        // The password step repeats the address that was entered.
        assertTrue(Ui.shownTexts(screen()).contains("nell@fresh.test"));
    }

    @Test
    public void aNewUserSignsUpAndLandsInTheSpaceTheyCreated() throws Exception {
        openSignUp("ned@fresh.test");
        createAccount("a-long-password", "Nell", "Newbie");
        // Skipping the picture leads to the code step. Entering the code logs the account in with
        // the names given.
        assertTrue(signUpTop() instanceof SignUpEmailVerificationController);
        enterEmailedCode("ned@fresh.test");
        assertEquals("Nell", koin(AuthService.class).getAccount().getFirstName());

        // Creating a space ends sign-up and restarts into the main app, showing that space.
        tap("Create a space");
        fill(R.id.projectNameInput, "Nell's space");
        tap("Next");

        MainTabActivity main = openApp();
        assertTrue(Ui.top(main, R.id.tab2_container) instanceof GroupController);
        assertTrue(Ui.shownTexts(main.findViewById(R.id.tab2_container)).contains("Nell's space"));
        // A fresh auth call with the same credentials returns an Account, proving the password was
        // stored.
        AuthorizationResponse again = koin(ThreadsAPI.class).auth("ned@fresh.test", "a-long-password", null).execute().body();
        assertTrue(again instanceof AuthorizationResponse.Account);
    }

    @Test
    public void aPasswordShorterThanEightCharactersIsRefused() {
        openSignUp("nora@fresh.test");
        // seven77 has seven characters, one below the limit. The screen stays on
        // PasswordController and the field shows the invalid password error.
        fill(R.id.passwordInput, "seven77");
        tap("Continue");

        assertTrue(signUpTop() instanceof PasswordController);
        assertEquals(activity.getString(R.string.error_invalid_password), ((TextView) screen().findViewById(R.id.passwordInput)).getError().toString());
    }

    @Test
    public void aWrongEmailedCodeIsShownAsIncorrect() {
        openSignUp("nick@fresh.test");
        createAccount("a-long-password", "Nell", "Newbie");
        String code = server.lastEmail("nick@fresh.test", "verificationCode").get("code");
        // Types a code sure to differ from the emailed one: 111111 if the real code is 000000,
        // otherwise 000000. The error shows and no one is logged in.
        fill(R.id.threads_code_editText, code.equals("000000") ? "111111" : "000000");

        assertTrue(Ui.shownTexts(screen()).contains(activity.getString(R.string.description_email_code_incorrect)));
        assertFalse(koin(AuthService.class).isLoggedIn());
    }

    @Test
    public void aResentCodeVerifiesTheEmail() {
        openSignUp("nat@fresh.test");
        createAccount("a-long-password", "Nell", "Newbie");
        // lastEmail reads the newest email, so the resent code is the one typed.
        tap("Resend code");
        enterEmailedCode("nat@fresh.test");

        assertTrue(signUpTop() instanceof SpaceOrgPickerController);
    }

    @Test
    public void backFromChangeEmailAndFromTheCodeStepGoesToTheScreenBefore() {
        openSignUp("vic@fresh.test");
        createAccount("a-long-password", "Vic", "Back");
        tap("Change email");
        // Back from change email returns to the code step.
        tap("Back");
        assertTrue(signUpTop() instanceof SignUpEmailVerificationController);
        tap("Change email");
        assertTrue(signUpTop() instanceof ChangeEmailController);
        tap("Back");

        // The system back, not the screen's Back button, leaves the code step for the picture
        // step, and Skip comes back to it.
        activity.onBackPressed();
        settle();
        assertTrue(signUpTop() instanceof ProfilePictureController);
        tap("Skip");
        assertTrue(signUpTop() instanceof SignUpEmailVerificationController);
    }

    @Test
    public void aChangedEmailGetsItsOwnCodeAndTheAccountIsMadeWithIt() {
        openSignUp("nina@fresh.test");
        createAccount("a-long-password", "Nell", "Newbie");
        // The code goes to the new address, and the account is made with that address.
        tap("Change email");
        fill(R.id.email, "nina@elsewhere.test");
        tap("Continue");
        enterEmailedCode("nina@elsewhere.test");

        assertTrue(signUpTop() instanceof SpaceOrgPickerController);
        assertEquals("nina@elsewhere.test", koin(AuthService.class).getAccount().getEmail());
    }

    @Test
    public void aPickedPictureIsUploadedWithTheActivationAndBecomesTheUsersPicture() throws Exception {
        // Grants storage access, maps png to its MIME type and writes an 8×8 PNG, so the picked
        // file can be read as an image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openSignUp("pia@fresh.test");
        fill(R.id.passwordInput, "a-long-password");
        tap("Continue");
        fill(R.id.first_name, "Pia");
        fill(R.id.last_name, "Pic");
        tap("Continue");

        tap("Upload photo");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the picker intent with RESULT_OK and the file's URI, as a system picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tap("Next");
        enterEmailedCode("pia@fresh.test");
        settle();

        assertTrue(signUpTop() instanceof SpaceOrgPickerController);
        // The viewer's picture is now a URL under the server's files path.
        String pic = koin(ThreadsAPI.class).getViewer().execute().body().getPic();
        assertTrue(pic, pic.startsWith(server.apiUrl() + "files/"));
    }
}
