/*
 * Holds the user's server-side preferences in memory and tells observers which preference names
 * changed. A full copy is fetched through ThreadsAPI by fetchPreferences, which also runs whenever
 * the socket reports a refresh event; single preferences then change through the
 * preference-updated and preference-deleted data streams observed from the constructor. Each path
 * ends by notifying preferenceNamesLiveData with the affected names, so observers can re-read
 * values through getPreferences or getRecentlyViewedPreference. loadState tracks the fetch and
 * decides whether savePreference writes to the server or fetches first.
 */
package app.store;

import app.api.ThreadsAPI;
import app.api.BaseResponseCallback;
import app.api.DataStreamRegistry;
import app.api.Result;
import app.api.SocketManager;
import app.api.StandardResponseCallback;

import app.core.WeakObserverList;

import com.zentelor.android.data.models.FrecencyCache;
import com.zentelor.android.data.models.RecentlyViewedPreference;
import com.zentelor.android.data.models.UserPreference;
import com.zentelor.android.data.models.UserPreferenceName;
import com.zentelor.android.data.models.UserPreferenceSocketUpdate;
import com.zentelor.android.data.models.UserPreferences;
import com.zentelor.android.ui.recyclerview.LoadState;

import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class UserPreferencesStore {
    private final ThreadsAPI api;
    /**
     * Starts NOT_LOADED, becomes LOADING when a fetch starts and LOADED or FAILED when it
     * finishes; savePreference only sends writes while LOADING or LOADED.
     */
    private LoadState loadState;
    /**
     * Receives lists of changed preference names; a full fetch sends every enum value, while
     * socket updates and deletions send only the names they touched.
     */
    private final WeakObserverList<List<UserPreferenceName>> preferenceNamesLiveData;
    /**
     * Null until a fetch succeeds and again after clearPreferences; socket updates and deletions
     * skip the write while it is null.
     */
    private UserPreferences preferences;

    public UserPreferencesStore(ThreadsAPI api, DataStreamRegistry dataStreams, final SocketManager socket) {
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(dataStreams, "dataStreams");
        Intrinsics.checkNotNullParameter(socket, "socket");
        this.api = api;
        this.preferenceNamesLiveData = new WeakObserverList<>();
        this.loadState = LoadState.NOT_LOADED;
        final UserPreferencesStore userPreferencesStore = this;
        // The three observers are registered with this store as owner; updates patch single
        // preferences, deletions null them out and refresh events trigger a full refetch.
        dataStreams.getPreferenceUpdatedStream().getOnUpdate().addObserver(this, update -> applySocketUpdate(userPreferencesStore, update));
        dataStreams.getPreferenceDeletedStream().getOnUpdate().addObserver(this, list -> clearRemovedPreferences(userPreferencesStore, list));
        socket.getRefreshEvents().addObserver(this, unit -> onSocketReconnect(userPreferencesStore, unit));
    }

    public final WeakObserverList<List<UserPreferenceName>> getPreferenceNames() {
        return this.preferenceNamesLiveData;
    }

    public final UserPreferences getPreferences() {
        return this.preferences;
    }

    public final void setPreferences(UserPreferences userPreferences) {
        this.preferences = userPreferences;
    }

    private void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    /**
     * Walks every UserPreferenceName value and, for each of the five handled names whose
     * preference is present in the update, stores it into the current preferences and records the
     * name. Example: an update carrying only the emoji skin tone produces the list
     * [EMOJI_SKIN_TONE_PREFERENCE]. The name is recorded even when no preferences are loaded, so
     * observers are still notified.
     */
    private static final void applySocketUpdate(UserPreferencesStore this$0, UserPreferenceSocketUpdate userPreferenceSocketUpdate) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        UserPreferenceName[] userPreferenceNameArrValues = UserPreferenceName.values();
        ArrayList arrayList2 = new ArrayList();
        for (UserPreferenceName userPreferenceName : userPreferenceNameArrValues) {
            // Reset for each enum value so a name is only recorded when its own branch found a
            // value.
            UserPreferenceName userPreference = null;
            switch (userPreferenceName) {
                case RECENTLY_VIEWED_STORE:
                    UserPreference<RecentlyViewedPreference> recentlyViewedStore = userPreferenceSocketUpdate.getUserPreference().getRecentlyViewedStore();
                    if (recentlyViewedStore != null) {
                        UserPreferences preferences = this$0.getPreferences();
                        if (preferences != null) {
                            preferences.setRecentlyViewedStore(recentlyViewedStore);
                        }
                        userPreference = UserPreferenceName.RECENTLY_VIEWED_STORE;
                    }
                    break;
                case SEARCH_FRECENCY_CACHE:
                    UserPreference<FrecencyCache> searchFrecencyStore = userPreferenceSocketUpdate.getUserPreference().getSearchFrecencyStore();
                    if (searchFrecencyStore != null) {
                        UserPreferences preferences2 = this$0.getPreferences();
                        if (preferences2 != null) {
                            preferences2.setSearchFrecencyStore(searchFrecencyStore);
                        }
                        userPreference = UserPreferenceName.SEARCH_FRECENCY_CACHE;
                    }
                    break;
                case MENTIONS_FRECENCY_CACHE:
                    UserPreference<FrecencyCache> mentionsFrecencyStore = userPreferenceSocketUpdate.getUserPreference().getMentionsFrecencyStore();
                    if (mentionsFrecencyStore != null) {
                        UserPreferences preferences3 = this$0.getPreferences();
                        if (preferences3 != null) {
                            preferences3.setMentionsFrecencyStore(mentionsFrecencyStore);
                        }
                        userPreference = UserPreferenceName.MENTIONS_FRECENCY_CACHE;
                    }
                    break;
                case EMOJI_SKIN_TONE_PREFERENCE:
                    UserPreference<String> emojiSkinTonePreference = userPreferenceSocketUpdate.getUserPreference().getEmojiSkinTonePreference();
                    if (emojiSkinTonePreference != null) {
                        UserPreferences preferences4 = this$0.getPreferences();
                        if (preferences4 != null) {
                            preferences4.setEmojiSkinTonePreference(emojiSkinTonePreference);
                        }
                        userPreference = UserPreferenceName.EMOJI_SKIN_TONE_PREFERENCE;
                    }
                    break;
                case REACTIONS_FRECENCY_CACHE:
                    UserPreference<FrecencyCache> reactionFrecencyStore = userPreferenceSocketUpdate.getUserPreference().getReactionFrecencyStore();
                    if (reactionFrecencyStore != null) {
                        UserPreferences preferences5 = this$0.getPreferences();
                        if (preferences5 != null) {
                            preferences5.setReactionFrecencyStore(reactionFrecencyStore);
                        }
                        userPreference = UserPreferenceName.REACTIONS_FRECENCY_CACHE;
                    }
                    break;
                // OTHER is not read from the update and is never added to the list.
                case OTHER:
                    break;
                // An enum value not covered by the cases above throws
                // NoWhenBranchMatchedException.
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (userPreference != null) {
                arrayList2.add(userPreference);
            }
        }
        // Observers are not called when the update carried none of the handled preferences.
        if (arrayList2.size() > 0) {
            this$0.getPreferenceNames().notifyObservers(arrayList2);
        }
    }

    /**
     * Clears the field for each deleted name and reports the names it handled, in input order;
     * names outside the five handled ones, such as OTHER, are skipped, and a name listed twice is
     * reported twice.
     */
    private static final void clearRemovedPreferences(UserPreferencesStore this$0, List preferenceNames) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ArrayList arrayList = new ArrayList();
        Iterator it = preferenceNames.iterator();
        while (true) {
            // Reset on each pass so an unmatched name does not inherit the previous name's match.
            UserPreferenceName userPreferenceName = null;
            if (!it.hasNext()) {
                break;
            }
            UserPreferenceName userPreferenceName2 = (UserPreferenceName) it.next();
            switch (userPreferenceName2) {
                case RECENTLY_VIEWED_STORE:
                    UserPreferences preferences = this$0.getPreferences();
                    if (preferences != null) {
                        preferences.setRecentlyViewedStore(null);
                    }
                    userPreferenceName = UserPreferenceName.RECENTLY_VIEWED_STORE;
                    break;
                case SEARCH_FRECENCY_CACHE:
                    UserPreferences preferences2 = this$0.getPreferences();
                    if (preferences2 != null) {
                        preferences2.setSearchFrecencyStore(null);
                    }
                    userPreferenceName = UserPreferenceName.SEARCH_FRECENCY_CACHE;
                    break;
                case MENTIONS_FRECENCY_CACHE:
                    UserPreferences preferences3 = this$0.getPreferences();
                    if (preferences3 != null) {
                        preferences3.setMentionsFrecencyStore(null);
                    }
                    userPreferenceName = UserPreferenceName.MENTIONS_FRECENCY_CACHE;
                    break;
                case EMOJI_SKIN_TONE_PREFERENCE:
                    UserPreferences preferences4 = this$0.getPreferences();
                    if (preferences4 != null) {
                        preferences4.setEmojiSkinTonePreference(null);
                    }
                    userPreferenceName = UserPreferenceName.EMOJI_SKIN_TONE_PREFERENCE;
                    break;
                case REACTIONS_FRECENCY_CACHE:
                    UserPreferences preferences5 = this$0.getPreferences();
                    if (preferences5 != null) {
                        preferences5.setReactionFrecencyStore(null);
                    }
                    userPreferenceName = UserPreferenceName.REACTIONS_FRECENCY_CACHE;
                    break;
                default:
                    break;
            }
            if (userPreferenceName != null) {
                // Adds the input value itself, which equals the constant matched above.
                arrayList.add(userPreferenceName2);
            }
        }
        if (arrayList.size() > 0) {
            this$0.getPreferenceNames().notifyObservers(arrayList);
        }
    }

    /**
     * Every socket refresh event refetches the full preference set, replacing whatever socket
     * updates had patched in.
     */
    private static final void onSocketReconnect(UserPreferencesStore this$0, Unit it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.fetchPreferences();
    }

    /**
     * Requests only the types UserPreferenceName.Companion.getSupportedTypes returns. On success
     * the state becomes LOADED, the response replaces preferences and observers receive every enum
     * value, OTHER included; any other result sets FAILED and leaves the previous preferences in
     * place.
     */
    public final void fetchPreferences() {
        this.loadState = LoadState.LOADING;
        this.api.getUserPreferences(UserPreferenceName.Companion.getSupportedTypes()).enqueue(new BaseResponseCallback<UserPreferences>() {
            @Override
            public void onResult(Result<UserPreferences> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (result instanceof Result.Success) {
                    UserPreferencesStore.this.setLoadState(LoadState.LOADED);
                    UserPreferencesStore.this.setPreferences((UserPreferences) ((Result.Success) result).getValue());
                    UserPreferencesStore.this.getPreferenceNames().notifyObservers(ArraysKt.toList(UserPreferenceName.values()));
                } else {
                    UserPreferencesStore.this.setLoadState(LoadState.FAILED);
                }
            }
        });
    }

    /**
     * Does not reset loadState, so a later savePreference still sends writes if the last fetch had
     * loaded.
     */
    public final void clearPreferences() {
        this.preferences = null;
    }

    /**
     * Returns null when nothing has been fetched, but an instance with two empty lists when
     * preferences exist without a recently viewed entry or value, so callers can tell unloaded
     * from empty.
     */
    public final RecentlyViewedPreference getRecentlyViewedPreference() {
        UserPreferences userPreferences = this.preferences;
        if (userPreferences == null) {
            return null;
        }
        UserPreference<RecentlyViewedPreference> recentlyViewedStore = userPreferences.getRecentlyViewedStore();
        RecentlyViewedPreference preferenceValue = recentlyViewedStore != null ? recentlyViewedStore.getPreferenceValue() : null;
        return preferenceValue == null ? new RecentlyViewedPreference(CollectionsKt.emptyList(), CollectionsKt.emptyList()) : preferenceValue;
    }

    /**
     * Sends the value for name to the server without touching the local copy; the local copy
     * changes through socket updates or fetches.
     */
    public final void savePreference(UserPreferenceName name, String str) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Preferences that are neither loaded nor loading are fetched instead of saved
        if (this.loadState != LoadState.LOADED && this.loadState != LoadState.LOADING) {
            // In this case str is not sent, and this call makes no later retry.
            fetchPreferences();
            return;
        }
        ThreadsAPI backendApi = this.api;
        String strJsonValue = name.jsonValue();
        // A null value is sent as an empty string; the response goes to StandardResponseCallback
        // and nothing here checks it.
        if (str == null) {
            str = "";
        }
        backendApi.setUserPreference(strJsonValue, str).enqueue(new StandardResponseCallback());
    }
}
