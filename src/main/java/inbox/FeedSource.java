package inbox;

import com.zentelor.android.data.models.FeedResponse;

import app.feed2.Recipient;

/**
 * Fetches one page of a feed synchronously; null when the request fails.
 */
public interface FeedSource {
    FeedResponse fetchFeed(Recipient recipient, int limit, String beforeTimestamp);
}
