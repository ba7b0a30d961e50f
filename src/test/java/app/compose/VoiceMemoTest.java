/*
 * Records voice memos in the composer's bottom sheet and checks that they end up as attachments of
 * the posted thread. Robolectric's MediaRecorder shadow is replaced by WritingMediaRecorder, which
 * writes bytes to the output path on stop and remembers that path in a static field. recordAndSend
 * reads that field to learn each memo's file name, so it works only after a recording has stopped.
 * Each test signs in, grants the audio permission, writes a thread to the general space, records,
 * sends and submits, then polls until the thread appears on the server.
 */
package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.view.View;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Ui;

/** A voice memo recorded from the composer is attached, uploaded and posted with the thread. */
@Config(shadows = VoiceMemoTest.WritingMediaRecorder.class)
public class VoiceMemoTest extends AppTestBase {

    @Test
    public void aRecordedVoiceMemoIsPostedWithTheThread() throws Exception {
        ModalActivity composer = composerWithVoiceMemos("Standup");
        String memo = recordAndSend(composer);

        Ui.tap(composer.findViewById(R.id.submitButton));
        // Submitting waits on the memo upload, so the thread is polled for rather than read right
        // away.
        Composing.waitUntil("the thread is posted once the memo is uploaded", () -> Composing.generalThread("Standup") != null);
        ExpandedThread posted = Composing.generalThread("Standup");
        assertEquals(1, posted.getAttachments().size());
        assertEquals(memo, posted.getAttachments().get(0).getFile().getDownloadFilename());
        // The posted body has two blocks: the typed text, then the attachment set.
        assertEquals(Arrays.asList("Listen to this", "attachment-set"), Composing.blocks(posted));
    }

    @Test
    public void twoMemosRecordedInTheSameMinuteAreKeptApart() throws Exception {
        ModalActivity composer = composerWithVoiceMemos("Two memos");
        String first = recordAndSend(composer);
        String second = recordAndSend(composer);
        // The two memos are recorded seconds apart, yet their file names must differ, and so must
        // the uploaded attachments' names below.
        assertNotEquals(first, second);

        Ui.tap(composer.findViewById(R.id.submitButton));
        Composing.waitUntil("the thread is posted once the memos are uploaded", () -> Composing.generalThread("Two memos") != null);
        ExpandedThread posted = Composing.generalThread("Two memos");
        assertEquals(2, posted.getAttachments().size());
        assertNotEquals(posted.getAttachments().get(0).getFile().getDownloadFilename(),
                posted.getAttachments().get(1).getFile().getDownloadFilename());
    }

    private static ModalActivity composerWithVoiceMemos(String title) throws Exception {
        Composing.signInAda();
        // The permission is granted before the composer opens, so recording is allowed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Composing.writeToGeneral(Composing.mainOnDraftsTab(), title, "Listen to this");
    }

    /** Records three seconds from the composer's voice memo sheet and sends it; returns the memo's file name. */
    private static String recordAndSend(ModalActivity composer) throws Exception {
        // Composer action 0 opens the voice memo sheet as a dialog, and that latest dialog's decor
        // view is searched for its buttons.
        Ui.tap(Composing.composerAction(composer, 0));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View record = sheet.findViewById(R.id.rec_action_button);
        assertTrue(record.isShown());
        // performClick starts recording. Three seconds of clock then pass before the same button
        // is tapped again to stop it, which makes the shadow write the file.
        record.performClick();
        Composing.pass(Duration.ofSeconds(3));
        Ui.tap(sheet.findViewById(R.id.rec_action_button));
        // A shown preview means recording has stopped and the memo is ready to send.
        assertTrue(sheet.findViewById(R.id.preview_container).isShown());
        // The name comes from the path the app gave setOutputFile, which the shadow records on
        // stop.
        String memo = new File(WritingMediaRecorder.lastOutputPath).getName();
        assertTrue(memo, memo.startsWith("threads-voice-memo-") && memo.endsWith(".mp4"));
        Ui.tap(sheet.findViewById(R.id.send_recorded_voice_message));
        return memo;
    }

    /** Robolectric's recorder writes no audio; this one writes a few bytes of MP4 where the device would. */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it is shared across instances and tests; it is set only in stop, so it holds
         * the path of the most recently finished recording.
         */
        static String lastOutputPath;
        private String outputPath;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            // Kept per instance so that stop knows where to write.
            outputPath = path;
            super.setOutputFile(path);
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                // Eight fixed bytes give the app a non-empty file to upload. IOException is
                // rethrown unchecked because stop declares no checked exception.
                Files.write(new File(outputPath).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set only after the write succeeds, so a failed write leaves the previous path in
            // place.
            lastOutputPath = outputPath;
        }
    }
}
