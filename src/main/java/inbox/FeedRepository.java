/*
 * Fetches one page of the feed for a recipient through the threads API, synchronously on the
 * calling thread. It returns the parsed body, or null when the call fails with an I/O error. The
 * recipient's kind decides which filter arguments are filled in, and the org store's active
 * organization is sent with every request.
 */
package inbox;

import app.api.ThreadsAPI;
import app.core.OrgStore;
import app.feed2.Recipient;

import com.zentelor.android.data.models.FeedResponse;

import android.util.Log;

import java.io.IOException;

public final class FeedRepository implements FeedSource {
    private final ThreadsAPI api;
    private final OrgStore orgSelectionManager;

    public FeedRepository(ThreadsAPI threadsAPI, OrgStore orgStore) {
        this.api = threadsAPI;
        this.orgSelectionManager = orgStore;
    }

    @Override
    public FeedResponse fetchFeed(Recipient recipient, int limit, String beforeTimestamp) {
        boolean isEveryone = recipient instanceof Recipient.Everyone;
        Recipient.ByUid byUid = recipient instanceof Recipient.ByUid ? (Recipient.ByUid) recipient : null;
        try {
            // Only a ByUid recipient fills the uid and broadcast arguments, and only a ByUserId
            // recipient fills the user id. The org-less flag is true exactly when no organization
            // is active.
            return (FeedResponse) this.api.getFeed(limit, byUid == null ? null : byUid.getUid(), recipient instanceof Recipient.ByUserId ? ((Recipient.ByUserId) recipient).getUserId() : null, this.orgSelectionManager.getActiveOrgId(), isEveryone, recipient instanceof Recipient.ByUid ? ((Recipient.ByUid) recipient).isBroadcast() : false, this.orgSelectionManager.getActiveOrgId() == null, com.zentelor.android.data.models.ThreadField.Companion.getRequiredFields(), beforeTimestamp).execute().body();
        } catch (IOException e) {
            Log.w("FeedRepository", "Failed to fetch feed", e);
            return null;
        }
    }
}
