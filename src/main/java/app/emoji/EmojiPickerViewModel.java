/*
 * Builds the flat list of emoji picker rows and the mapping from category tabs to rows. The
 * constructor resolves preferences, emoji data and the reaction frecency store through Koin-backed
 * lazies. It then fills items with an optional "Frequently Used" header and up to 36 ranked
 * emojis, followed by a header and its emojis for each grouped category. setupCategoryTabs must
 * run before categoryIndexForPosition, because it adds the tabs and records each header's row in
 * categoryOffsets, which categoryIndexForPosition then scans. recordEmojiUsage feeds selections to
 * the same FrecencyRanker.
 */
package app.emoji;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.cache.EmojiRepository;
import app.core.FrecencyEntry2;
import app.core.FrecencyRanker;
import app.store.UserPreferencesStore;

import com.google.android.material.tabs.TabLayout;
import com.zentelor.android.R;
import com.zentelor.android.data.models.Emoji;
import com.zentelor.android.data.models.EmojiCategory;
import com.zentelor.android.data.models.UserPreference;
import com.zentelor.android.data.models.UserPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ViewModel holding the emoji picker items and the offsets of its categories.
 */
public final class EmojiPickerViewModel extends ViewModel implements KoinComponent {
    /**
     * Used to look up drawable resource ids for emojis while the constructor builds rows.
     */
    private final Context context;
    /**
     * Rows in display order, TextItem headers and EmojiItem entries, all added during
     * construction.
     */
    private final ArrayList<ReactionItem> items = new ArrayList<>();
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private final FrecencyRanker frecencyRepository;
    /**
     * Row index of each category header, appended by setupCategoryTabs in tab order; nothing here
     * clears it, so a second setup call appends a second set.
     */
    private final ArrayList<Integer> categoryOffsets = new ArrayList<>();
    /**
     * Set once in the constructor to at most 36 emojis; setupCategoryTabs uses its size to place
     * the first category header.
     */
    private List<Emoji> frequentlyUsed;

    private final Lazy frecencyCacheLazy;
    private final Lazy preferencesLazy;
    private final Lazy emojiDataLazy;

    private UserPreferencesStore getPreferences() {
        return (UserPreferencesStore) preferencesLazy.getValue();
    }

    private EmojiRepository getEmojiData() {
        return (EmojiRepository) emojiDataLazy.getValue();
    }

    private ReactionFrecencyStore getFrecencyCache() {
        return (ReactionFrecencyStore) frecencyCacheLazy.getValue();
    }

    public EmojiPickerViewModel(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        LazyThreadSafetyMode byLazy = LazyThreadSafetyMode.SYNCHRONIZED;
        // The frecency lazy must be assigned before the FrecencyRanker line, which forces it at
        // once; the preferences and emoji-data lazies resolve on their first getter call further
        // down.
        this.frecencyCacheLazy = LazyKt.lazy(byLazy, new ReactionFrecencyProvider(this, null, null));
        this.preferencesLazy = LazyKt.lazy(byLazy, new PreferencesProvider(this, null, null));
        this.frecencyRepository = new FrecencyRanker(getFrecencyCache());
        this.emojiDataLazy = LazyKt.lazy(byLazy, new EmojiDataProvider(this, null, null));

        searchQuery.setValue("");
        // A missing preferences object or skin-tone preference leaves the tone null, and that null
        // is passed as is to emojisFor and applySkinTone.
        UserPreferences userPreferences = getPreferences().getPreferences();
        String emojiSkinToneUnified = null;
        if (userPreferences != null) {
            UserPreference<String> emojiSkinTonePreference = userPreferences.getEmojiSkinTonePreference();
            if (emojiSkinTonePreference != null) {
                emojiSkinToneUnified = emojiSkinTonePreference.getPreferenceValue();
            }
        }
        Iterable<Emoji> emojis = getEmojiData().emojisFor(emojiSkinToneUnified);
        Intrinsics.checkNotNull(emojis);
        // Presizes the map. Kotlin's mapCapacity gives 134 for 100 emojis (100 / 0.75 + 1), and
        // the floor of 16 covers small inputs and non-collection iterables, whose size estimate
        // defaults to 10.
        int capacity = RangesKt.coerceAtLeast(
                MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(emojis, 10)), 16);
        // Keyed by uid so ranked uids can be mapped back to emojis; a duplicate uid keeps its
        // first insertion position but holds the later emoji.
        Map<String, Emoji> associateBy = new LinkedHashMap<>(capacity);
        for (Object element : emojis) {
            Emoji emoji = (Emoji) element;
            associateBy.put(emoji.getUid(), emoji);
        }

        FrecencyRanker frecencyRepository = this.frecencyRepository;
        ArrayList<String> uids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emojis, 10));
        for (Emoji emoji : emojis) {
            uids.add(emoji.getUid());
        }
        // Ranks every uid with an empty query, and the result order is kept below.
        Iterable frequentlyUsedEmoji = frecencyRepository.rankItems(uids, "");
        ArrayList<FrecencyEntry2> scoredEntries = new ArrayList<>();
        Iterator<FrecencyEntry2> iterator = frequentlyUsedEmoji.iterator();
        while (true) {
            boolean isScored = true;
            if (!iterator.hasNext()) {
                break;
            }

            FrecencyEntry2 entry = iterator.next();
            // Only entries with a positive score count as used; zero or negative scores are
            // dropped.
            if (!(entry.getScore() > 0)) {
                isScored = false;
            }
            if (isScored) {
                scoredEntries.add(entry);
            }
        }

        Collection<Emoji> frequentEmojis = new ArrayList<>();
        for (FrecencyEntry2 entry : scoredEntries) {
            Emoji emoji = associateBy.get(entry.getUid());
            // Uids with no emoji in the map are skipped.
            if (emoji != null) {
                frequentEmojis.add(emoji);
            }
        }

        // Caps the section at 36: with 50 scored emojis only the first 36 in ranker order remain,
        // and with none the header below is not added.
        this.frequentlyUsed = CollectionsKt.take((List) frequentEmojis, 36);
        Intrinsics.checkNotNull(this.frequentlyUsed);
        if (!this.frequentlyUsed.isEmpty()) {
            items.add(new ReactionItem.TextItem("Frequently Used"));
            Iterable frequent = this.frequentlyUsed;
            if (frequent != null) {
                for (Object element : frequent) {
                    Emoji emoji = (Emoji) element;
                    // These emojis came from emojisFor with the skin tone, so no applySkinTone
                    // call is made here; an id of 0 means no drawable, and the emoji gets no row.
                    int resolvedIconId =
                            EmojiRepository.Companion.getEmojiResId(this.context, emoji.getUnified());
                    if (resolvedIconId != 0) {
                        getItems()
                                .add(
                                        new ReactionItem.EmojiItem(
                                                emoji.getUnified(), resolvedIconId));
                    }
                }
            }
        }

        // Only the first key of each group map is read; it names the header, and only that key's
        // list becomes rows.
        Iterable overusedEmojis = getEmojiData().getGroupedEmojis();
        if (overusedEmojis != null) {
            for (Object element : overusedEmojis) {
                HashMap group = (HashMap) element;
                Set keys = group.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "it.keys");
                Object first = CollectionsKt.first(keys);
                Intrinsics.checkNotNullExpressionValue(first, "it.keys.first()");
                String categoryName = (String) first;
                getItems().add(new ReactionItem.TextItem(categoryName));
                Iterable categoryEmojis = (List) group.get(categoryName);
                if (categoryEmojis != null) {
                    for (Object categoryElement : categoryEmojis) {
                        Emoji emoji = (Emoji) categoryElement;
                        // The offsets in setupCategoryTabs count every emoji in each list, so they
                        // match row positions only while every emoji here resolves to a non-zero
                        // id.
                        Emoji toneEmoji = getEmojiData().applySkinTone(emoji, emojiSkinToneUnified);
                        int resolvedIconId =
                                EmojiRepository.Companion.getEmojiResId(this.context, toneEmoji.getUnified());
                        if (resolvedIconId != 0) {
                            getItems()
                                    .add(
                                            new ReactionItem.EmojiItem(
                                                    toneEmoji.getUnified(), resolvedIconId));
                        }
                    }
                }
            }
        }
    }

    public final ArrayList<ReactionItem> getItems() {
        return items;
    }

    public final MutableLiveData<String> getSearchQuery() {
        return searchQuery;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Returns the count of offsets at or below position, minus one, which is the index of the last
     * header that position has reached. For example, offsets [0, 37, 138] with position 50 give 1,
     * and an empty list gives -1. The scan never stops early, so it relies on ascending offsets.
     */
    public final int categoryIndexForPosition(int position) {
        Iterable offsets = this.categoryOffsets;
        Collection results = new ArrayList();
        int index = -1;
        for (Object item : offsets) {
            Number offset = (Number) item;
            if (position >= offset.intValue()) {
                ++index;
            }
            results.add(Unit.INSTANCE);
        }
        return index;
    }

    public final void recordEmojiUsage(String emojiUnified) {
        Intrinsics.checkNotNullParameter(emojiUnified, "emojiUnified");
        // The frequent list is computed only in the constructor, so a selection recorded here does
        // not change the items of this instance.
        frecencyRepository.recordSelection(emojiUnified, "");
    }

    public final void setupCategoryTabs(Context context, TabLayout categoriesTabLayout) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(categoriesTabLayout, "categoriesTabLayout");
        int emojiOffset = 0;
        Collection collection = this.frequentlyUsed;
        Intrinsics.checkNotNull(collection);
        // When there are frequent emojis, a clock tab comes first at row 0, and the first category
        // header follows the header and its emojis: 36 frequent emojis put it at row 37.
        if (!collection.isEmpty()) {
            TabLayout.Tab categoryClockTab = categoriesTabLayout.newTab();
            Intrinsics.checkNotNullExpressionValue(categoryClockTab, "categoriesTabLayout.newTab()");
            categoryClockTab.setIcon(R.drawable.ic_clock_small);
            categoriesTabLayout.addTab(categoryClockTab);
            categoryOffsets.add(0);
            List<Emoji> list = this.frequentlyUsed;
            Intrinsics.checkNotNull(list);
            emojiOffset += list.size() + 1; // +1 for the header
        }

        // Add tabs for each content category
        Iterable categories = getEmojiData().getCategories();
        Intrinsics.checkNotNull(categories);
        // Tabs come from getCategories while offsets come from getGroupedEmojis, so tab i lines up
        // with offset i only when both lists share count and order.
        for (Object element : categories) {
            EmojiCategory category = (EmojiCategory) element;
            TabLayout.Tab tab = categoriesTabLayout.newTab();
            Intrinsics.checkNotNullExpressionValue(tab, "categoriesTabLayout.newTab()");

            // Convert icon_name to resource ID
            String iconName =
                    EmojiCategoryIcon.valueOf(category.getIcon_name()).getIconName();
            // valueOf throws IllegalArgumentException unless icon_name equals a constant name
            // exactly. The mapped drawable name is then looked up in this package, and an id of 0
            // leaves the tab without an icon.
            int iconResId =
                    context.getResources()
                            .getIdentifier(iconName, "drawable", context.getPackageName());

            if (iconResId != 0) {
                tab.setIcon(iconResId);
            }
            categoriesTabLayout.addTab(tab);
        }

        List<HashMap<String, List<Emoji>>> groupedEmojis = getEmojiData().getGroupedEmojis();
        Intrinsics.checkNotNull(groupedEmojis);
        int index = 0;
        for (Object element : groupedEmojis) {
            int i = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            HashMap emojiListByCategory = (HashMap) element;
            Set keys = emojiListByCategory.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "emojiListByCategory.keys");
            Object firstKey = CollectionsKt.first(keys);
            Intrinsics.checkNotNullExpressionValue(firstKey, "emojiListByCategory.keys.first()");
            String categoryName = (String) firstKey;
            getCategoryOffsets().add(emojiOffset); // position of the category header item
            Object obj = emojiListByCategory.get(categoryName);
            Intrinsics.checkNotNull(obj);
            emojiOffset += ((List<?>) obj).size(); // items in category
            // Between categories, the next header takes one more row: a header at 37 with 100
            // emojis puts the next header at 37 + 100 + 1 = 138.
            if (index < groupedEmojis.size() - 1) {
                emojiOffset++; // header of the next category
            } else {
                emojiOffset -= 2;
            }
            index = i;
        }
    }

    public final ArrayList<Integer> getCategoryOffsets() {
        return categoryOffsets;
    }
}
