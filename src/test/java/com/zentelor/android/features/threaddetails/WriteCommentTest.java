package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.ModalActivity;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Comment;
import com.zentelor.android.data.models.ExpandedThread;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;

/** E6: from the open thread the user writes a comment in the comment composer and sends it. */
public class WriteCommentTest extends AppTestBase {

    private static List<Comment> comments() throws Exception {
        ExpandedThread thread = koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList("t-welcome"), Collections.emptyList()).execute().body().get("t-welcome");
        return thread.getComments();
    }

    private static ModalActivity openComposer(MainTabActivity main) {
        main.findViewById(R.id.commentButton).performClick();
        settle();
        Intent composer = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, composer).setup().get();
        settle();
        return modal;
    }

    @Test
    public void aCommentSentFromTheThreadReachesTheServer() throws Exception {
        OpenThreadTest.signIn();
        MainTabActivity main = OpenThreadTest.openThread("t-welcome");
        ModalActivity modal = openComposer(main);
        ((EditText) modal.findViewById(R.id.edit_text_view)).setText("Hello from Ada");
        modal.findViewById(R.id.comment_composer_header).performClick();
        settle();

        assertTrue(modal.isFinishing());
        List<Comment> comments = comments();
        assertTrue(comments.toString(), comments.stream().anyMatch(c -> c.toString().contains("Hello from Ada")));
        List<String> shown = OpenThreadTest.shownTexts(main.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("Hello from Ada")));
    }

    @Test
    public void leavingTheComposerWithTextKeepsADraftOnTheThread() throws Exception {
        OpenThreadTest.signIn();
        ModalActivity modal = openComposer(OpenThreadTest.openThread("t-welcome"));
        ((EditText) modal.findViewById(R.id.edit_text_view)).setText("Half a thought");
        modal.onBackPressed();
        settle();

        assertTrue(modal.isFinishing());
        ExpandedThread thread = koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList("t-welcome"), Collections.emptyList()).execute().body().get("t-welcome");
        assertTrue(thread.getComments().stream().noneMatch(c -> c.toString().contains("Half a thought")));
        assertTrue(thread.getDrafts().toString(), thread.getDrafts().stream().anyMatch(d -> "t-welcome".equals(d.getParentId()) && d.toString().contains("Half a thought")));
    }
}
