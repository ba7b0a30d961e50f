/*
 * Puts an image attachment on thread t-lab through the API, opens the thread with
 * OpenThreadTest.openThread, and drives the attachment viewer and the drawer. Native graphics mode
 * and a fixed 360x640dp xhdpi screen let real PNG bytes be produced and laid out. Modals opened
 * from the thread are collected with nextModal. The download is completed by the test itself: it
 * fetches the requested URL, writes the bytes to the requested destination and broadcasts
 * completion.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import testing.Ui;

/** A thread's attachments, viewed and downloaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttachmentsTest extends ThreadTestBase {

    /**
     * Compresses an 8x8 solid blue bitmap to PNG, which is lossless, so the quality of 100 does
     * not change the bytes. These bytes are later compared with the downloaded file.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Kay uploads an image and adds it to her Lab thread, as the composer does. */
    private static byte[] attachPlan() throws Exception {
        signIn("kay@acme.test", "eniac-program");
        byte[] bytes = png();
        // Uploads a multipart request whose file part is named plan.png, with uploadType set to
        // ATTACHMENT. The returned uid is the file id that the document's attachment block refers
        // to.
        String fileId = koin(ThreadsAPI.class).uploadFile(
                MultipartBody.Part.createFormData("file", "plan.png", RequestBody.create(MediaType.parse("image/png"), bytes)),
                MultipartBody.Part.createFormData("uploadType", "ATTACHMENT"), null).execute().body().getUid();
        // paragraph() yields a document that ends in "]}]}". Replacing that tail closes the
        // paragraph block and appends an attachment-set block holding one attachment, uid a-plan,
        // that points at the uploaded file.
        String document = paragraph("Results go here.").replace("]}]}", "]},{\"object\":\"block\",\"type\":\"attachment-set\",\"nodes\":[{\"object\":\"block\",\"type\":\"attachment\",\"data\":{\"uid\":\"a-plan\",\"fileID\":\"" + fileId + "\"}}]}]}");
        koin(ThreadsAPI.class).editContent("t-lab", "Lab notebook", document, "2024-01-01T00:00:00.000Z").execute();
        return bytes;
    }

    @Test
    public void anImageInTheThreadOpensInTheViewerAndDownloadsToTheDownloadsFolder() throws Exception {
        byte[] plan = attachPlan();
        MainTabActivity main = OpenThreadTest.openThread("t-lab");

        // Tapping the row labelled plan.png opens the viewer as a modal. "1/1" is the image's
        // position among the thread's single attachment.
        Ui.tap(main.findViewById(R.id.list), "plan.png");
        Modal viewer = nextModal();
        assertTrue(Ui.shownTexts(viewer.content()).containsAll(List.of("Lab notebook", "1/1")));
        Ui.tap(viewer.activity.findViewById(R.id.btn_download));

        // Android's DownloadManager does the download; here the test does its part.
        DownloadManager.Request request = ShadowDownloadManager.class.cast(Shadow.extract(viewer.activity.getSystemService(DownloadManager.class)))
                .getRequest(0);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        // The file is served from the test server's files/ path, so the URL can be opened directly
        // below.
        assertTrue(shadow.getUri().toString(), shadow.getUri().toString().startsWith(server.apiUrl() + "files/"));
        File saved = new File(shadow.getDestination().getPath());
        assertEquals("plan.png", saved.getName());
        // The test does the download manager's work. It fetches the URL, writes the bytes to the
        // destination, and then sends ACTION_DOWNLOAD_COMPLETE with this request's id so the
        // viewer reacts as it would to a real download.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.write(saved.toPath(), in.readAllBytes());
        }
        viewer.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadow.getId()));
        settle();

        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));
        // Once the file is ready the viewer leaves full screen for a moment.
        assertEquals(0, viewer.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void theDrawerShowsTheThreadsAttachmentsAndTheViewerPagesToAPickedThumbnail() throws Exception {
        attachPlan();
        MainTabActivity main = OpenThreadTest.openThread("t-lab");

        // The drawer's count line reads "1 attachment" for the single block added, and tapping its
        // preview opens the viewer.
        View drawer = openDrawer(main);
        assertTrue(Ui.shownTexts(drawer).contains("1 attachment"));
        Ui.tap(drawer.findViewById(R.id.preview_image));
        Modal viewer = nextModal();
        assertTrue(Ui.shownTexts(viewer.content()).contains("1/1"));

        // The thumbnails screen opens as a second modal over the viewer. Picking a thumbnail
        // finishes it, and returnTo delivers its result to the viewer, which must still show 1/1.
        Ui.tap(viewer.activity.findViewById(R.id.btn_thumbnails));
        Modal thumbnails = nextModal();
        Ui.tap(thumbnails.activity.findViewById(R.id.preview_image));
        assertTrue(thumbnails.activity.isFinishing());
        thumbnails.returnTo(viewer.activity);
        assertTrue(Ui.shownTexts(viewer.content()).contains("1/1"));
    }
}
