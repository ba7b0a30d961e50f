package app.api;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.R;
import java.util.List;
import org.junit.Test;
import testing.AppTestBase;
import testing.Start;
import testing.Ui;

/** J3: what another user changes reaches the open screen over the socket, without a reload. */
public class SocketManagerTest extends AppTestBase {

    static String paragraph(String text) {
        return "{\"object\":\"document\",\"nodes\":[{\"object\":\"block\",\"type\":\"paragraph\",\"nodes\":[{\"object\":\"text\",\"text\":\"" + text + "\"}]}]}";
    }

    private static List<String> shownOnInbox(MainTabActivity activity) {
        return Ui.shownTexts(Ui.top(activity, R.id.tab1_container).getView());
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
    }

    @Test
    public void aCommentBobPostsShowsOnTheThreadAdaHasOpen() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        MainTabActivity activity = Start.main(new Intent("open_notification").putExtra("threadID", "t-welcome"));
        waitUntil(() -> server.tappedSources("u-ada") > 0);

        server.callAs("u-bob", "api/createContent", "parentID", "t-welcome", "contentType", "comment", "document", paragraph("Hello from Bob"));
        waitUntil(() -> shownOnInbox(activity).stream().anyMatch(t -> t.contains("Hello from Bob")));
        assertTrue(shownOnInbox(activity).toString(), shownOnInbox(activity).stream().anyMatch(t -> t.contains("Hello from Bob")));
    }
}
