package app.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTestBase;
import testing.Ui;

/** E8: a voice memo recorded from the composer is attached, uploaded and posted with the thread. */
public class VoiceMemoTest extends AppTestBase {

    @Test
    public void aRecordedVoiceMemoIsPostedWithTheThread() throws Exception {
        Composing.signInAda();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ModalActivity composer = Composing.writeToGeneral(Composing.mainOnDraftsTab(), "Standup", "Listen to this");

        Ui.tap(Composing.composerAction(composer, 0));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View record = sheet.findViewById(R.id.rec_action_button);
        assertTrue(record.isShown());
        record.performClick();
        File memo = new File(composer.getFilesDir(), "threads-voice-memo-" + new SimpleDateFormat("yyyyMMddHHmm'.mp4'").format(new Date()));
        Composing.pass(Duration.ofSeconds(3));
        Ui.tap(sheet.findViewById(R.id.rec_action_button));
        assertTrue(sheet.findViewById(R.id.preview_container).isShown());
        // The recorder device would have written the audio there; Robolectric's recorder writes none.
        Files.write(memo.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Ui.tap(sheet.findViewById(R.id.send_recorded_voice_message));

        Ui.tap(composer.findViewById(R.id.submitButton));
        Composing.waitUntil("the thread is posted once the memo is uploaded", () -> Composing.generalThread("Standup") != null);
        ExpandedThread posted = Composing.generalThread("Standup");
        assertEquals(1, posted.getAttachments().size());
        assertEquals(memo.getName(), posted.getAttachments().get(0).getFile().getDownloadFilename());
        assertEquals(Arrays.asList("Listen to this", "attachment-set"), Composing.blocks(posted));
    }
}
