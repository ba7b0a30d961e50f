/*
 * Signs Ada in through the app's API client, opens a thread the way a notification does, and
 * checks that the thread's title and body are shown and that Ada's seen state changes on the
 * server. The static signIn, openThread and shownTexts helpers are also used by the other thread
 * tests.
 */
package com.zentelor.android.features.threaddetails;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import accounts.persistence.AuthService;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.api.ThreadsAPI;
import com.zentelor.android.MainTabActivity;
import com.zentelor.android.accounts.AuthorizationResponse;
import com.zentelor.android.data.models.ExpandedThread;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;

/** A signed-in user opens a thread from a notification and reads it. */
public class OpenThreadTest extends AppTestBase {

    /**
     * Signs in Ada only. The cast assumes auth answered with an account and throws
     * ClassCastException otherwise. Adding the account to AuthService is what lets the app run
     * signed in.
     */
    public static void signIn() throws Exception {
        AuthorizationResponse response = koin(ThreadsAPI.class).auth("ada@acme.test", "analytical-engine", null).execute().body();
        koin(AuthService.class).addAccount(((AuthorizationResponse.Account) response).getAccount());
    }

    /**
     * Starts MainTabActivity with the open_notification action and a threadID extra. setup() runs
     * it through create, start and resume, and settle() lets pending work finish before the
     * activity is returned.
     */
    public static MainTabActivity openThread(String threadId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .setAction("open_notification").putExtra("threadID", threadId);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Walks the tree depth-first, parents before children. A view that is not VISIBLE is skipped
     * along with its whole subtree, and empty texts are left out. Text typed into an EditText
     * counts, since EditText is a TextView.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Ada's last-seen time for t-welcome as the server's raw string, compared as text and never
     * parsed.
     */
    private static String adaLastSeen() throws Exception {
        ExpandedThread thread = koin(ThreadsAPI.class).getThreadsByID(Collections.singletonList("t-welcome"), Collections.emptyList()).execute().body().get("t-welcome");
        return thread.getSeenStatesByUserId().get("u-ada").getRawLastSeenAt();
    }

    @Test
    public void aNotificationOpensTheThreadShowsItAndMarksItRead() throws Exception {
        signIn();
        // Read before opening, so the comparison below shows that opening the thread changed it.
        String seenBefore = adaLastSeen();

        MainTabActivity activity = openThread("t-welcome");

        List<String> texts = shownTexts(activity.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains("Welcome to General"));
        // The body is matched by substring, since its text can be part of a longer string.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Say hello here.")));
        assertNotEquals(seenBefore, adaLastSeen());
    }
}
