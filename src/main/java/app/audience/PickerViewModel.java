/*
 * Drives an audience picker's search results. It builds a MemberSource, a SuggestionList, both or
 * neither, depending on the options passed in, feeds each new query to them, and merges their
 * output into one LiveData list. The org store and search store come from Koin through the two
 * nested lazy initializers. The search store is needed during construction for the shared
 * FrecencyRanker, which also records which item was picked under the current query. Whenever
 * either source publishes, rebuildResults re-reads both sources' current items.
 */
package app.audience;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.FrecencyRanker;
import app.core.OrgStore;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import kotlin.LazyThreadSafetyMode;

import search.SearchStore;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PickerViewModel extends ViewModel implements KoinComponent {
    /**
     * Both delegates resolve lazily under synchronization. The org store is first read in the
     * constructor only when an option needs a source.
     */
    private final Lazy selectionManager$delegate;
    private final Lazy repository$delegate;
    private final FrecencyRanker frecency;
    private final MutableLiveData<List<AudienceItem>> results;
    private String query;
    private MemberSource memberSource;
    private SuggestionList suggestionList;

    public PickerViewModel(Set<? extends AudiencePickerOption> pickerOptions) {
        Intrinsics.checkNotNullParameter(pickerOptions, "pickerOptions");
        this.selectionManager$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SelectionManagerInitializer(this, null, null));
        this.repository$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new RepositoryInitializer(this, null, null));
        // Calling getRepository here resolves the search store during construction, so the
        // repository delegate must already be assigned on the line above.
        this.frecency = new FrecencyRanker(getRepository());
        this.results = new MutableLiveData<>();
        // Options other than ExcludedUsers and Everyone create nothing. If two options of the same
        // kind are present, the one iterated last replaces the earlier source.
        Iterator<? extends AudiencePickerOption> it = pickerOptions.iterator();
        while (it.hasNext()) {
            AudiencePickerOption next = it.next();
            if (next instanceof AudiencePickerOption.ExcludedUsers) {
                this.memberSource = new MemberSource(((AudiencePickerOption.ExcludedUsers) next).getExcludedUsers(), this.frecency, getSelectionManager());
            } else if (next instanceof AudiencePickerOption.Everyone) {
                this.suggestionList = new SuggestionList(this.frecency, getSelectionManager());
            }
        }
        // This must follow the option loop, because only sources that exist by now get an
        // observer.
        observeSources();
    }

    private final OrgStore getSelectionManager() {
        return (OrgStore) this.selectionManager$delegate.getValue();
    }

    private final SearchStore getRepository() {
        return (SearchStore) this.repository$delegate.getValue();
    }

    private final void observeSources() {
        MemberSource memberSource = this.memberSource;
        if (memberSource != null) {
            PickerViewModel pickerViewModel = this;
            // Both observers ignore the published list and rebuild from each source's getItems.
            memberSource.getResults().addObserver(this, list -> observeSources$lambda$2(pickerViewModel, list));
        }
        SuggestionList suggestionList = this.suggestionList;
        if (suggestionList != null) {
            PickerViewModel pickerViewModel = this;
            suggestionList.getResults().addObserver(this, list -> observeSources$lambda$4(pickerViewModel, list));
        }
    }

    private static final void observeSources$lambda$2(PickerViewModel pickerViewModel, List list) {
        Intrinsics.checkNotNullParameter(pickerViewModel, "this$0");
        pickerViewModel.rebuildResults();
    }

    private static final void observeSources$lambda$4(PickerViewModel pickerViewModel, List list) {
        Intrinsics.checkNotNullParameter(pickerViewModel, "this$0");
        pickerViewModel.rebuildResults();
    }

    /**
     * Suggestions come before members. Each item is then stamped in place with its index as
     * primary count and the total as secondary count. For example, three items get (0,3), (1,3)
     * and (2,3).
     */
    private final void rebuildResults() {
        List<AudienceItem> arrayList = new ArrayList<>();
        SuggestionList suggestionList = this.suggestionList;
        if (suggestionList != null) {
            arrayList.addAll(suggestionList.getItems());
        }
        MemberSource memberSource = this.memberSource;
        if (memberSource != null) {
            arrayList.addAll(memberSource.getItems());
        }
        int size = arrayList.size();
        int index = 0;
        for (Object obj : arrayList) {
            int nextIndex = index + 1;
            // Throws if the running index has wrapped negative, which takes more than
            // Integer.MAX_VALUE elements.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            AudienceItem item = (AudienceItem) obj;
            item.setPrimaryCount(index);
            item.setSecondaryCount(size);
            index = nextIndex;
        }
        this.results.setValue(arrayList);
    }

    public final void recordFrecency(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        String str = this.query;
        // Nothing is recorded before the first setQuery or after a null query, because the ranker
        // is given the query under which the selection was made.
        if (str != null) {
            this.frecency.recordSelection(itemId, str);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final void setQuery(String query) {
        // The raw query, which may be null, is kept for recordFrecency, while the sources receive
        // an empty string in place of null. SuggestionList answers an empty query by clearing its
        // items.
        this.query = query;
        MemberSource memberSource = this.memberSource;
        if (memberSource != null) {
            if (query == null) {
                query = "";
            }
            memberSource.filter(query);
        }
        SuggestionList suggestionList = this.suggestionList;
        if (suggestionList != null) {
            if (query == null) {
                query = "";
            }
            suggestionList.filter(query);
        }
    }

    public final LiveData<List<AudienceItem>> getResults() {
        return this.results;
    }

    /** Resolves the org selection manager from Koin when first needed. */
    public static final class SelectionManagerInitializer extends Lambda implements Function0 {
        final KoinComponent component;
        final Qualifier qualifier;
        final Function0 parameters;

        public SelectionManagerInitializer(KoinComponent component, Qualifier qualifier, Function0 parameters) {
            super(0);
            this.component = component;
            this.qualifier = qualifier;
            this.parameters = parameters;
        }

        @Override
        public final Object invoke() {
            Koin koin = component.getKoin();
            Qualifier qualifier = this.qualifier;
            Function0 parameters = this.parameters;
            // Looks up OrgStore in Koin's root scope with the qualifier and parameters given at
            // construction, and PickerViewModel passes null for both.
            return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), qualifier, parameters);
        }
    }

    /** Resolves the search repository from Koin when first needed. */
    public static final class RepositoryInitializer extends Lambda implements Function0 {
        final KoinComponent component;
        final Qualifier qualifier;
        final Function0 parameters;

        public RepositoryInitializer(KoinComponent component, Qualifier qualifier, Function0 parameters) {
            super(0);
            this.component = component;
            this.qualifier = qualifier;
            this.parameters = parameters;
        }

        @Override
        public final Object invoke() {
            Koin koin = component.getKoin();
            Qualifier qualifier = this.qualifier;
            Function0 parameters = this.parameters;
            // Same lookup as SelectionManagerInitializer, but for SearchStore.
            return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SearchStore.class), qualifier, parameters);
        }
    }
}
