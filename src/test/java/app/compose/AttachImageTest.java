/*
 * Tests images attached in the thread composer, using the Composing helpers. attachImage taps the
 * composer's picker action, takes the intent the tap started for a result, and writes a 4×4 PNG
 * into the composer's cache directory. It then answers that intent with the file's URI, as a
 * picker app would. The tests submit the thread, poll the General group's feed on the server until
 * it appears, and check the attachment's file name and the order of the document blocks. The last
 * test makes uploads fail, restarts the app, and sends the held thread from the Drafts tab.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import testing.AppTestBase;
import testing.Ui;

/**
 * An image picked in the composer is uploaded and posted with the thread; a thread held
 * by a failed upload waits in the Drafts tab, across a restart, until a tap sends it again.
 */
public class AttachImageTest extends AppTestBase {

    /** Picks an image in the composer: the image button, then the picker's answer with a PNG of the device. */
    static void attachImage(ModalActivity composer, String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Index 1 of the composer's action bar.
        Ui.tap(Composing.composerAction(composer, 1));
        // The intent from this tap is needed to route the answer back; it is null if the tap
        // started nothing.
        ShadowActivity.IntentForResult picker = shadowOf(composer).getNextStartedActivityForResult();
        File image = new File(composer.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(image)) {
            // Real PNG bytes give the upload a file to send; PNG is lossless, so the quality value
            // of 100 has no effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's request with RESULT_OK and the file URI as data.
        shadowOf(composer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle();
    }

    private static ModalActivity writeWithImage(ActivityController<MainTabActivity> main, String title) throws Exception {
        ModalActivity composer = Composing.writeToGeneral(main, title, "The view from the office");
        attachImage(composer, "sunrise.png");
        return composer;
    }

    private static void assertPostedWithImage(String title) throws Exception {
        ExpandedThread posted = Composing.generalThread(title);
        assertNotNull(posted);
        // Exactly one attachment, named after the file that attachImage wrote.
        assertEquals(1, posted.getAttachments().size());
        assertEquals("sunrise.png", posted.getAttachments().get(0).getFile().getDownloadFilename());
    }

    @Test
    public void aPickedImageIsUploadedAndPostedWithTheThread() throws Exception {
        Composing.signInAda();
        ModalActivity composer = writeWithImage(Composing.mainOnDraftsTab(), "Sunrise");
        Ui.tap(composer.findViewById(R.id.submitButton));

        Composing.waitUntil("the thread is posted once its image is uploaded", () -> Composing.generalThread("Sunrise") != null);
        assertPostedWithImage("Sunrise");
        // write leaves the cursor at the end, so the image block follows the single paragraph.
        assertEquals(Arrays.asList("The view from the office", "attachment-set"), Composing.blocks(Composing.generalThread("Sunrise")));
    }

    @Test
    public void anImagePickedWithTheCursorInsideAParagraphIsPostedBetweenItsHalves() throws Exception {
        Composing.signInAda();
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "Sunrise inside", "The view from the office");
        EditText body = composer.findViewById(R.id.edit_text_view);
        // In "The view from the office", " from" starts at index 8, so the cursor sits after "The
        // view".
        body.setSelection(body.getText().toString().indexOf(" from"));
        attachImage(composer, "sunrise.png");
        Ui.tap(composer.findViewById(R.id.submitButton));

        Composing.waitUntil("the thread is posted once its image is uploaded", () -> Composing.generalThread("Sunrise inside") != null);
        // The paragraph is split at the cursor, with the image between the halves and the leading
        // space kept on the second half.
        assertEquals(Arrays.asList("The view", "attachment-set", " from the office"), Composing.blocks(Composing.generalThread("Sunrise inside")));
    }

    @Test
    public void aThreadHeldByAFailedUploadWaitsAcrossARestartUntilATapSendsIt() throws Exception {
        Composing.signInAda();
        ActivityController<MainTabActivity> main = Composing.mainOnDraftsTab();
        // Sets a count of Integer.MAX_VALUE for upload failures, so no retry before the restart
        // gets through.
        server.failNext("upload", Integer.MAX_VALUE);
        ModalActivity composer = writeWithImage(main, "Sunrise again");
        Ui.tap(composer.findViewById(R.id.submitButton));
        settle();
        // The thread is not on the server, because its image never uploaded.
        assertEquals(null, Composing.generalThread("Sunrise again"));

        // A count of zero lets the next uploads through.
        server.failNext("upload", 0);
        // restart stops the Koin graph and reruns the application's onCreate, so the held thread
        // must come back from stored state.
        main = Composing.restart(main);
        MainTabActivity shown = main.get();
        Ui.findShown(Composing.content(shown), shown.getString(R.string.not_uploaded_label));
        Ui.tap(Composing.content(shown), "Sunrise again");

        Composing.waitUntil("the held thread is sent", () -> Composing.generalThread("Sunrise again") != null);
        assertPostedWithImage("Sunrise again");
        // Once sent, the thread must disappear from the Drafts tab's shown texts.
        Composing.waitUntil("the sent thread leaves the Drafts tab", () -> !Ui.shownTexts(Composing.content(shown)).contains("Sunrise again"));
    }
}
