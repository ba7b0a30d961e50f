/*
 * Parses fixed JSON strings through the Moshi built by MoshiFactory and checks both the parsed
 * fields and the values the models compute. The strings nest: the attachment sits in the reply,
 * the reply in the comment, and the comment in the thread. The thread also carries a field name
 * and a seen state that the app does not know. The second test reuses the thread string with a
 * later last-seen time, and the third parses a user.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.Moshi;
import com.zentelor.android.data.models.Comment;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.ThreadField;
import com.zentelor.android.data.models.ThreadSeenState;
import com.zentelor.android.data.models.User;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.parameter.DefinitionParametersKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Threads, comments and users read from server JSON through the Moshi the app builds
 * (MoshiFactory): generated adapters, enum fallbacks, and the models' derived values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelJsonTest {

    /**
     * The factory is called directly with the root scope of a newly initialised Koin application
     * and empty parameters.
     */
    private final Moshi moshi = MoshiFactory.INSTANCE.invoke(
            KoinApplication.Companion.init().getKoin().getScopeRegistry().getRootScope(),
            DefinitionParametersKt.emptyParametersHolder());

    /**
     * Created at the 12:00 mark together with its reply, two hours after the thread.
     */
    private static final String ATTACHMENT = "{\"uid\":\"a1\",\"createdAt\":\"2026-12-17T12:00:00.000Z\","
            + "\"contentType\":\"attachment\",\"numLikes\":0,\"content\":\"https://files.test/a1.png\","
            + "\"title\":\"Plan\",\"actorID\":\"u-ada\",\"parentID\":\"r1\",\"parentType\":\"reply\"}";

    private static final String REPLY = "{\"uid\":\"r1\",\"attachments\":[" + ATTACHMENT + "],"
            + "\"contentType\":\"reply\",\"actorID\":\"u-ada\",\"createdAt\":\"2026-12-17T12:00:00.000Z\","
            + "\"parentID\":\"c1\",\"parentType\":\"comment\"}";

    /**
     * Its createdAt has no milliseconds, unlike the others, so the adapter must read both
     * timestamp forms; it is one hour after the thread.
     */
    private static final String COMMENT = "{\"uid\":\"c1\",\"attachments\":[],\"contentType\":\"comment\","
            + "\"plaintext\":\"Friday works\",\"actorID\":\"u-bob\",\"createdAt\":\"2026-12-17T11:00:00Z\","
            + "\"parentID\":\"t1\",\"parentType\":\"thread\",\"replies\":[" + REPLY + "]}";

    /**
     * Two values are unknown to the app: the fourth entry of fields and the state for the second
     * user, who also has no lastSeenAt.
     */
    private static final String THREAD = "{\"uid\":\"t1\",\"attachments\":[],\"numComments\":1,"
            + "\"title\":\"Launch date\",\"parentType\":\"group\",\"isFullyExpanded\":true,"
            + "\"fields\":[\"uid\",\"title\",\"comments\",\"aFieldFromANewerServer\"],"
            + "\"groupID\":\"g-general\",\"actorID\":\"u-ada\",\"createdAt\":\"2026-12-17T10:00:00.000Z\","
            + "\"contentType\":\"thread\",\"parentID\":\"g-general\",\"orgID\":\"org1\","
            + "\"comments\":[" + COMMENT + "],"
            + "\"seenStatesByUserID\":{\"u-bob\":{\"state\":\"SEEN\",\"lastSeenAt\":\"2026-12-17T11:30:00.000Z\"},"
            + "\"u-cy\":{\"state\":\"aStateFromANewerServer\"}}}";

    @Test
    public void threadWithCommentsAndReplies() throws IOException {
        ExpandedThread thread = moshi.adapter(ExpandedThread.class).fromJson(THREAD);

        assertEquals("Launch date", thread.getTitle());
        assertEquals(ContentType.GROUP, thread.getParentType());
        assertEquals("g-general", thread.getParentGroupId());
        assertFalse(thread.isDirect());
        // numComments plus the one reply
        assertEquals(2, thread.getTotalComments());
        // The reply, an hour after the comment, is the newest content.
        assertEquals(thread.getCreatedTimeMs() + 2 * 3600_000L, thread.getLatestContentCreationTime());
        // Unknown enum names fall back instead of failing the whole thread.
        assertEquals(ThreadField.OTHER, thread.getFields().get(3));
        // The unknown state name reads as UNSEEN.
        assertEquals(ThreadSeenState.UNSEEN, thread.getSeenStatesByUserId().get("u-cy").getState());
        // Bob saw it before the reply came in; Ada has no seen state.
        assertTrue(thread.isUnreadForUser("u-bob"));
        assertTrue(thread.isUnreadForUser("u-ada"));
        // Attachments are found in nested replies.
        assertNotNull(thread.attachment("a1"));
        assertEquals("Plan", thread.attachment("a1").title());

        Comment comment = thread.getComments().get(0);
        assertEquals("u-bob", comment.getActorId());
        assertEquals(ContentType.REPLY, comment.getReplies().get(0).getContentType());
        assertTrue(comment.getReplies().get(0).isReply());
    }

    @Test
    public void threadSeenAfterItsLatestContentIsRead() throws IOException {
        ExpandedThread thread = moshi.adapter(ExpandedThread.class).fromJson(THREAD.replace(
                "\"lastSeenAt\":\"2026-12-17T11:30:00.000Z\"", "\"lastSeenAt\":\"2026-12-17T12:30:00.000Z\""));
        assertFalse(thread.isUnreadForUser("u-bob"));
        assertEquals(ThreadSeenState.CAUGHT_UP, thread.seenStateForParticipant("u-bob"));
    }

    @Test
    public void userFromServerNames() throws IOException {
        // isActivated arrives as a number, and the JSON has no avatar field at all.
        User user = moshi.adapter(User.class).fromJson("{\"uid\":\"u-ada\",\"firstName\":\"Ada\","
                + "\"lastName\":\"Lovelace\",\"isActivated\":1,\"email\":\"ada@acme.test\","
                + "\"favoritedGroupIDs\":[\"g-general\"],\"orgIDs\":[\"org1\",\"org2\"],"
                + "\"doNotDisturbEndAt\":\"\",\"userEmails\":[]}");
        // One letter from the first name and one from the last name.
        assertEquals("AL", user.initials());
        // JSON keys ending in IDs map to getters ending in Ids.
        assertEquals(2, user.getOrgIds().size());
        assertTrue(user.getFavoriteGroupIds().contains("g-general"));
        // With no avatar in the JSON, avatarUrl still returns a string and not null.
        assertEquals("", user.avatarUrl());
    }
}
