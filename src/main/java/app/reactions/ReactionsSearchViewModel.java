/*
 * Holds the state of an emoji reaction search and publishes the visible hits as a LiveData list.
 * The constructor resolves three collaborators lazily through Koin and loads every emoji for the
 * user's saved skin tone. It then ranks them by frecency with an empty query to build a default
 * list of at most 36 emojis. search either restores that default list for an empty query or keeps
 * every emoji with an annotation containing the query, ignoring case. Both paths build
 * ReactionsSearchResultItem through toSearchResultItem, which needs the kept Context.
 */
package app.reactions;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.EmojiRepository;
import app.core.FrecencyEntry2;
import app.core.FrecencyRanker;
import app.store.UserPreferencesStore;

import com.zentelor.android.data.models.Emoji;
import com.zentelor.android.data.models.UserPreference;
import com.zentelor.android.data.models.UserPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import org.koin.core.Koin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.koin.core.component.KoinComponent;

import kotlin.LazyThreadSafetyMode;

import kotlin.text.StringsKt;

import app.emoji.ReactionFrecencyStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ReactionsSearchViewModel extends ViewModel implements KoinComponent {

  /**
   * Kept only to look up image resource ids when result items are built.
   */
  private final Context context;
  /**
   * Starts as an empty list; each update replaces the whole list rather than changing it in place.
   */
  private final MutableLiveData<List<ReactionsSearchResultItem>> resultsLiveData;

  /**
   * Set once in the constructor to the top-ranked emojis; search relies on it being non-null.
   */
  private List<Emoji> defaultEmojis;
  /**
   * Replaced in the constructor by the repository list for the chosen skin tone; search filters
   * this list.
   */
  private List<Emoji> allEmojis = new ArrayList<>();

  private final Lazy emojiRepositoryHolder;
  private final Lazy searchIndexHolder;
  private final Lazy preferencesRepositoryHolder;
  private final FrecencyRanker searchRanker;

  public ReactionsSearchViewModel(Context context) {
    super();
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    // SYNCHRONIZED makes each holder run its Koin lookup at most once, even when first reached
    // from several threads.
    this.emojiRepositoryHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new EmojiRepositoryLazy(this, null, null));
    this.searchIndexHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SearchIndexLazy(this, null, null));
    this.preferencesRepositoryHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new PreferencesRepositoryLazy(this, null, null));
    // Calling getSearchIndex here forces that holder during construction, so Koin must be able to
    // resolve a ReactionFrecencyStore before this view model is created.
    this.searchRanker = new FrecencyRanker(getSearchIndex());
    resultsLiveData = new MutableLiveData<>();
    resultsLiveData.setValue(CollectionsKt.emptyList());

    // Stays null when there are no preferences or no skin tone preference, and null is then passed
    // straight to emojisFor.
    String skinTone = null;
    UserPreferences preferences = getPreferencesRepository().getPreferences();
    if (preferences != null) {
      UserPreference emojiSkinTonePreference = preferences.getEmojiSkinTonePreference();
      if (emojiSkinTonePreference != null) {
        // The preference value is cast to String; a value of any other type throws
        // ClassCastException here.
        skinTone = (String) emojiSkinTonePreference.getPreferenceValue();
      }
    }
    List<Emoji> emojis = getEmojiRepository().emojisFor(skinTone);
    Intrinsics.checkNotNull(emojis);
    allEmojis = emojis;

    // Indexes emojis by uid so ranked uids can be mapped back; with duplicate uids the later emoji
    // wins. Capacity follows the list size, with a floor of 16.
    Map<String, Emoji> emojisByUid = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(allEmojis, 10)), 16));
    for (Emoji e : allEmojis) {
      emojisByUid.put(e.getUid(), e);
    }

    FrecencyRanker ranker = searchRanker;
    List<String> uids = new ArrayList<>();
    for (Emoji emoji : allEmojis) {
      uids.add(emoji.getUid());
    }
    // An empty query asks the ranker to order every uid; only entries with a score above zero are
    // kept for the default list.
    Iterable<FrecencyEntry2> ranked = ranker.rankItems(uids, "");
    Collection matchedEmojis = new ArrayList();
    Iterator<FrecencyEntry2> it = ranked.iterator();
    while (it.hasNext()) {
      FrecencyEntry2 e2 = it.next();
      if (e2.getScore() > 0) {
        matchedEmojis.add(e2);
      }
    }
    Collection allMatched = new ArrayList();
    Iterator it2 = ((Iterable) matchedEmojis).iterator();
    while (it2.hasNext()) {
      // Ranked uids that are not in the current emoji list are skipped.
      Emoji emoji2 = (Emoji) emojisByUid.get(((FrecencyEntry2) it2.next()).getUid());
      if (emoji2 != null) {
        allMatched.add(emoji2);
      }
    }

    // Keeps the first 36 in ranked order; with fewer matches all are kept, and with none the
    // results stay the empty list set earlier.
    defaultEmojis = CollectionsKt.take(allMatched, 36);
    Intrinsics.checkNotNull(defaultEmojis);
    if (!defaultEmojis.isEmpty()) {
      MutableLiveData<List<ReactionsSearchResultItem>> liveData = resultsLiveData;
      List<Emoji> list = defaultEmojis;
      Intrinsics.checkNotNull(list);
      Iterable eligibleItems = list;
      Collection results = new ArrayList(CollectionsKt.collectionSizeOrDefault(eligibleItems, 10));
      Iterator it3 = eligibleItems.iterator();
      while (it3.hasNext()) {
        results.add(toSearchResultItem((Emoji) it3.next()));
      }
      liveData.setValue((List<ReactionsSearchResultItem>) results);
    }
  }

  public final LiveData<List<ReactionsSearchResultItem>> getResults() {
    return resultsLiveData;
  }

  private final ReactionsSearchResultItem toSearchResultItem(Emoji emoji) {
    return new ReactionsSearchResultItem(emoji.getUnified(), EmojiRepository.Companion.getEmojiResId(context, emoji.getUnified()), emoji.getShortName());
  }

  private final EmojiRepository getEmojiRepository() {
    return (EmojiRepository) emojiRepositoryHolder.getValue();
  }

  private final ReactionFrecencyStore getSearchIndex() {
    return (ReactionFrecencyStore) searchIndexHolder.getValue();
  }

  private final UserPreferencesStore getPreferencesRepository() {
    return (UserPreferencesStore) preferencesRepositoryHolder.getValue();
  }

  public final void search(String query) {
    Intrinsics.checkNotNullParameter(query, "query");
    // An empty query first publishes an empty list, then the default list if there is one, so
    // active observers can get two updates.
    if (query.length() == 0) {
      resultsLiveData.setValue(CollectionsKt.emptyList());
      Collection collection = defaultEmojis;
      Intrinsics.checkNotNull(collection);
      if (!collection.isEmpty()) {
        MutableLiveData<List<ReactionsSearchResultItem>> liveData = resultsLiveData;
        List<Emoji> list = defaultEmojis;
        Intrinsics.checkNotNull(list);
        Iterable eligibleItems = list;
        Collection results = new ArrayList(CollectionsKt.collectionSizeOrDefault(eligibleItems, 10));
        Iterator it = eligibleItems.iterator();
        while (it.hasNext()) {
          results.add(toSearchResultItem((Emoji) it.next()));
        }
        liveData.setValue((List<ReactionsSearchResultItem>) results);
        return;
      }
      return;
    }
    // Each emoji is added at most once, because the inner loop stops at the first annotation that
    // contains the query, ignoring case; for example, the query "SMI" matches an annotation
    // "smile".
    List<Emoji> filteredEmojis = new ArrayList();
    Iterable eligibleItems2 = allEmojis;
    Collection collection2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(eligibleItems2, 10));
    Iterator it2 = eligibleItems2.iterator();
    while (it2.hasNext()) {
      Emoji emoji = (Emoji) it2.next();
      String[] annotations = emoji.getAnnotations();
      int i = annotations.length;
      int i2 = 0;
      while (true) {
        if (i2 >= i) {
          break;
        }
        String it3 = annotations[i2];
        if (!StringsKt.contains(it3, query, true)) {
          i2++;
        } else {
          filteredEmojis.add(emoji);
          break;
        }
      }
      collection2.add(Unit.INSTANCE);
    }
    MutableLiveData<List<ReactionsSearchResultItem>> liveData2 = resultsLiveData;
    List list2 = filteredEmojis;
    Iterable eligibleItems3 = list2;
    Collection results2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(eligibleItems3, 10));
    Iterator it4 = eligibleItems3.iterator();
    while (it4.hasNext()) {
      results2.add(toSearchResultItem((Emoji) it4.next()));
    }
    // Results keep the order of allEmojis, not a frecency order.
    liveData2.setValue((List<ReactionsSearchResultItem>) results2);
  }


  @Override
  public Koin getKoin() {
    // Uses the KoinComponent default; the three lazy holders reach the root scope through this.
    return KoinComponent.DefaultImpls.getKoin(this);
  }
}
