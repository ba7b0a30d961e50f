/*
 * Loads thread templates through the ThreadsAPI and turns them into a sectioned list for the
 * template screen. load starts the request; on success it stores the templates, rebuilds the rows
 * through refresh and sets the state to LOADED, while an error or failure sets it to FAILED.
 * refresh splits the templates into a recent section (those with a non-empty space id) and a
 * private section, each preceded by its title row and left out when empty.
 */
package app.compose;

import com.zentelor.android.R;
import com.zentelor.android.data.models.ThreadTemplate;
import com.zentelor.android.ui.recyclerview.LoadState;

import app.ui.list.ListViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;

public final class TemplateListViewModel extends ListViewModel<TemplateListItem> {
    // the API is resolved lazily through Koin
    private final Lazy repository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
        @Override
        public Object invoke() {
            return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
        }
    });
    private List<ThreadTemplate> templates = CollectionsKt.emptyList();

    /**
     * Used by the request callback, which has already replaced a null list with an empty one.
     */
    public static final void setTemplates(TemplateListViewModel templateListViewModel, List list) {
        templateListViewModel.templates = list;
    }

    private final ThreadsAPI getRepository3() {
        return (ThreadsAPI) this.repository.getValue();
    }

    /**
     * Works only on the stored templates, so it runs without a network call and keeps the API's
     * order within each section. Templates A (space "s1"), B (no space) and C (space "") give
     * [Recent title, A, Private title, B, C].
     */
    @Override
    public void refresh() {
        ArrayList recentTemplatesTitle = new ArrayList<>();
        ArrayList privateTemplates = new ArrayList<>();
        for (ThreadTemplate threadTemplate : this.templates) {
            TemplateListItem.TemplateItem templateItem = new TemplateListItem.TemplateItem(threadTemplate);
            // templates bound to a space are listed as recent, the rest as private
            if (threadTemplate.getSpaceID() != null && threadTemplate.getSpaceID().length() != 0) {
                recentTemplatesTitle.add(templateItem);
                continue;
            }
            privateTemplates.add(templateItem);
        }

        List arrayList2 = new ArrayList<>();
        if (recentTemplatesTitle.size() > 0) {
            arrayList2.add(new TemplateListItem.TitleItem(R.string.title_templates_recent));
            arrayList2.addAll(recentTemplatesTitle);
        }

        if (privateTemplates.size() > 0) {
            arrayList2.add(new TemplateListItem.TitleItem(R.string.title_templates_private));
            arrayList2.addAll(privateTemplates);
        }

        setItems(arrayList2);
    }

    @Override
    public void load() {
        super.load();

        // The result arrives in onResult; a success calls refresh before setState, so the rows are
        // in place when the state becomes LOADED.
        getRepository3().getThreadTemplates(true, true, null).enqueue(new BaseResponseCallback() {
            @Override
            public void onResult(Result result) {
                Intrinsics.checkNotNullParameter(result, "result");

                if (result instanceof Result.Success) {
                    TemplateListViewModel viewModel = TemplateListViewModel.this;
                    List list = (List) ((Result.Success) result).getValue();
                    TemplateListViewModel.setTemplates(viewModel, list == null ? CollectionsKt.emptyList() : list);

                    TemplateListViewModel.this.refresh();
                    TemplateListViewModel.this.setState(LoadState.LOADED);
                } else if (result instanceof Result.Error ? true : result instanceof Result.Failure) {
                    TemplateListViewModel.this.setState(LoadState.FAILED);
                }
            }
        });
    }

    /**
     * Intentionally empty: templates are fetched in load.
     */
    @Override
    public void fetchItems() {
    }

    @Override
    public void releaseResources() {
    }
}
