/*
 * Exposes the feed items, an observer list that signals their changes, and a getting-started
 * state.
 */
package app.feed2;

import app.core.GettingStartedPrefs;
import app.core.WeakObserverList;

import java.util.List;

public interface FeedState {
    WeakObserverList<kotlin.Unit> getItemsLiveData();

    List<FeedItem> getItems();

    GettingStartedPrefs.GettingStartedType getUpdateState();
}
