/*
 * A Conductor tab controller that lists thread templates in a pull-to-refresh RecyclerView and
 * passes a tapped template to its target controller. The view model is fetched in
 * onContextAvailable, the adapter and list are built in onCreateView, and onAttach subscribes to
 * the view model's items and load state. Items flow from the view model into the adapter's
 * submitList, and load states drive the refresh spinner and an error toast. A swipe asks the view
 * model to reload, and a tapped template is wrapped in a ContentReference and handed to a
 * TemplateSelectedListener target.
 */
package app.compose;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.list.ListViewModel;

import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.R;
import com.zentelor.android.data.models.ThreadTemplate;
import com.zentelor.android.ui.recyclerview.LoadState;
import com.zentelor.android.ui.widget.VerticalSwipeRefreshLayout;

import kotlin.collections.CollectionsKt;

import java.util.List;

import app.analytics.ScreenType;

import app.navigation.BaseTabController;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ResourceIds;

import app.decoration.DividerDecoration3;
import app.decoration.SpacingDecoration2;

public final class TemplateListController extends BaseTabController implements ComposerAdapter.ComposerListener {

    private ComposerAdapter adapter;
    private TemplateListViewModel viewModel;

    /**
     * Implemented by the target controller, which receives the ComposerSource built from the
     * tapped template.
     */
    public interface TemplateSelectedListener {
        void navigate(ComposerSource mode);
    }

    public TemplateListController(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    /**
     * Does nothing when getView() returns null. Otherwise it stops the refresh spinner, then shows the
     * toast.
     */
    private final void showError() {
        View view = getView();
        if (view != null) {
            setLoading(false);

            Toast.makeText(view.getContext(), R.string.unknown_error, 0).show();
        }
    }

    /**
     * Called by the swipe-refresh listener set in onCreateView. The view model must already be set
     * by onContextAvailable, or this throws.
     */
    private static final void onRefreshRequested(TemplateListController this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ListViewModel<?> listViewModel = this$0.viewModel;
        if (listViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        listViewModel.reload();
    }

    /**
     * A no-op when getView() returns null or the layout has no swipe-refresh view.
     */
    private final void setLoading(boolean isLoading) {
        View view = getView();
        // The cast means the view under this id must be a VerticalSwipeRefreshLayout.
        SwipeRefreshLayout srl = view == null ? null : (VerticalSwipeRefreshLayout) view.findViewById(ResourceIds.swipeRefreshLayout);
        if (srl != null) {
            srl.setRefreshing(isLoading);
        }
    }

    /**
     * Runs on every attach. Removing this controller's earlier observers first keeps a controller
     * that is attached again from handling each update twice.
     */
    private final void observeViewModel() {
        TemplateListViewModel templateListViewModel = this.viewModel;
        if (templateListViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        templateListViewModel.getItems().removeObservers(this);
        templateListViewModel.getItems().observe(this, list -> onItemsChanged(this, list));

        TemplateListViewModel templateListViewModel2 = this.viewModel;
        if (templateListViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        templateListViewModel2.getStateData().removeObservers(this);
        templateListViewModel2.getStateData().observe(this, loadState -> onStateChanged(this, loadState));
    }

    /**
     * A null list is shown as an empty one. The adapter must exist, which onCreateView ensures
     * before the view is attached.
     */
    private static final void onItemsChanged(TemplateListController this$0, List list) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        ComposerAdapter ruRViewAdapter = this$0.adapter;
        if (ruRViewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }

        ruRViewAdapter.submitList(list == null ? CollectionsKt.emptyList() : list);
    }

    /**
     * Null and NOT_LOADED are handled like LOADING and show the spinner. FAILED stops the spinner
     * and shows a toast through showError, but only while a view exists.
     */
    private static final void onStateChanged(TemplateListController this$0, LoadState loadState) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (loadState == null) {
            this$0.setLoading(true);
            return;
        }

        switch (loadState) {
            case NOT_LOADED:
            case LOADING:
                this$0.setLoading(true);
                break;
            case FAILED:
                this$0.showError();
                break;
            case LOADED:
                this$0.setLoading(false);
                break;
        }
    }

    @Override
    protected void onAttach(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onAttach(view);
        observeViewModel();
    }

    @Override
    public void onTemplateClicked(ThreadTemplate template) {
        Intrinsics.checkNotNullParameter(template, "template");
        // The tap is dropped if getTargetController() is not a TemplateSelectedListener.
        Controller target = getTargetController();
        TemplateSelectedListener listener = target instanceof TemplateSelectedListener ? (TemplateSelectedListener) target : null;
        if (listener != null) {
            listener.navigate(new ComposerSource.ContentReference(template, null));
        }
    }

    @Override
    protected void onContextAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onContextAvailable(context);
        // Sets the view model before onCreateView and onAttach run; the observers and the refresh
        // listener throw if this has not happened.
        ViewModel viewModelA = viewModelProvider().get(TemplateListViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModelA, "viewModelProvider().get(TemplateListViewModel::class.java)");
        this.viewModel = (TemplateListViewModel) viewModelA;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(container, "container");
        // Inflated without attaching it to the container; the view is returned to the controller
        // instead.
        View view = inflater.inflate(R.layout.controller_list, container, false);
        // A new adapter is made each time the view is created, and the observers added on attach
        // push items into whichever adapter is current.
        this.adapter = new ComposerAdapter(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.recyclerView);

        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        ComposerAdapter ruRViewAdapter = this.adapter;
        if (ruRViewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        recyclerView.setAdapter(ruRViewAdapter);

        // Items are spaced by the cell_outer_spacing dimension, converted to whole pixels, and
        // separated by dividers.
        int decorationDx = view.getResources().getDimensionPixelOffset(R.dimen.cell_outer_spacing);
        recyclerView.addItemDecoration(new SpacingDecoration2(decorationDx));
        Context viewContext = view.getContext();
        Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
        recyclerView.addItemDecoration(new DividerDecoration3(viewContext));

        View swiperLayoutView = view.findViewById(ResourceIds.swipeRefreshLayout);
        ((VerticalSwipeRefreshLayout) swiperLayoutView).setOnRefreshListener(() -> onRefreshRequested(this));
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    @Override
    public ScreenType getScreenType() {
        // This tab reports no screen type.
        return null;
    }
}
