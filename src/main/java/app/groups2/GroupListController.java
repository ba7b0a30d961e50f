/*
 * Shows a list of groups, fed by a GroupListPresenter taken from the application view-model
 * provider. It builds a RecyclerView whose GroupListAdapter reports taps back to this controller,
 * and it observes the presenter's items and load state to fill the list and drive the refresh
 * indicator. Row taps open a group through the navigator. Header and primary actions launch the
 * create-group composer, and a successful composer result opens the group id it returns.
 */
package app.groups2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.AppNavigator;
import app.navigation.BaseTabController;
import app.resources.ResourceIds;

import com.zentelor.android.R;
import com.zentelor.android.RequestCode;
import com.zentelor.android.ui.recyclerview.LoadState;
import com.zentelor.android.ui.widget.toolbar.SearchToolbar;

import java.util.List;

import analytics.Analytics2;
import analytics.AnalyticsEvent;
import analytics.AnalyticsEventType;
import app.analytics.ScreenType;

import ui.base.ComposerLauncher;

import kotlin.jvm.internal.Intrinsics;

import app.decoration.DividerDecoration3;
import app.decoration.SpacingDecoration2;

/**
 * Groups tab. viewModel is set in onContextAvailable and adapter in onCreateView; reaching either before
 * then ends in a throw.
 */
public final class GroupListController extends BaseTabController implements GroupListContract {
    private GroupListAdapter adapter;
    private GroupListPresenter viewModel;

    public GroupListController(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    /**
     * Records the add-space interaction, then opens the composer with RequestCode.CREATE_GROUP so
     * that its outcome comes back through onActivityResult. The org name key is left out when
     * orgName is null, but the org id key is always written, even when the id is null.
     */
    private final void launchCreateGroup(String orgName, String orgId) {
        Analytics2.instance.track(new AnalyticsEvent.Interaction(AnalyticsEventType.ADD_SPACE_BUTTON_CLICK, null));
        Bundle bundle = new Bundle();
        if (orgName != null) {
            bundle.putString("CreateGroupController.ARG_ORG_NAME", orgName);
        }
        bundle.putString("CreateGroupController.ARG_ORG_ID", orgId);
        ComposerLauncher.launch(this, RequestCode.CREATE_GROUP, true, false, false, bundle, true);
    }

    /**
     * Bit value 2 in mask replaces orgId with the fixed string "-3", and the other bits are
     * ignored. onPrimaryAction passes mask 2 with nulls, so launchCreateGroup receives (null,
     * "-3").
     */
    static void launchCreateGroup$default(GroupListController controller, String orgName, String orgId, int mask, Object unused) {
        controller.launchCreateGroup(orgName, (mask & 2) != 0 ? "-3" : orgId);
    }

    /**
     * Called from onViewCreated, after onContextAvailable has set viewModel. Both observers are bound to
     * this controller.
     */
    private final void observeViewModel() {
        GroupListPresenter listViewModel = this.viewModel;
        if (listViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        GroupListController controller = this;
        listViewModel.getItems().observe(this, list -> onItemsChanged(controller, list));
        GroupListPresenter listViewModel2 = this.viewModel;
        if (listViewModel2 != null) {
            listViewModel2.getStateData().observe(this, state -> onStateChanged(controller, state));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    /**
     * Every item emission ends the loading indicator, even before a LOADED state arrives. A null
     * list is submitted as an empty list, so the adapter always gets a non-null list.
     */
    private static final void onItemsChanged(GroupListController controller, List list) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.setLoading(false);
        GroupListAdapter groupListAdapter = controller.adapter;
        if (groupListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        groupListAdapter.submitList(list == null ? kotlin.collections.CollectionsKt.emptyList() : list);
    }

    /**
     * FAILED shows the network error and LOADED ends loading. LOADING and NOT_LOADED start it. A
     * null state is ignored.
     */
    private static final void onStateChanged(GroupListController controller, LoadState state) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        if (state == null) {
            return;
        }
        // The table turns the enum ordinal into a fixed case number, e.g. LOADED -> 2 ->
        // setLoading(false). A constant missing from the table yields 0 and matches no branch.
        int index = WhenMappings.$EnumSwitchMapping$0[state.ordinal()];
        if (index == 1) {
            controller.showNetworkError();
        } else if (index == 2) {
            controller.setLoading(false);
        } else if (index == 3 || index == 4) {
            controller.setLoading(true);
        }
    }

    /**
     * Loading is shown only through the base class's refresh indicator.
     */
    private final void setLoading(boolean loading) {
        showRefreshing(loading);
    }

    /**
     * A getting-started dismissal is passed to the presenter as a create-space click and is not
     * handled here.
     */
    @Override
    public void onDismiss() {
        GroupListPresenter groupListPresenter = this.viewModel;
        if (groupListPresenter != null) {
            groupListPresenter.onCreateSpaceClicked();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    /**
     * An org header action opens the composer preset to that organization, and both arguments must
     * be non-null.
     */
    @Override
    public void onItemAction(String orgName, String orgId) {
        Intrinsics.checkNotNullParameter(orgName, "orgName");
        Intrinsics.checkNotNullParameter(orgId, "orgId");
        launchCreateGroup(orgName, orgId);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SPACES;
    }

    /**
     * Opens the tapped group; with no navigator attached, the tap is dropped.
     */
    @Override
    public void openGroup(String groupId) {
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        AppNavigator coordinator = getCoordinator();
        if (coordinator == null) {
            return;
        }
        AppNavigator.openGroup$default(coordinator, groupId, false, 2, null);
    }

    /**
     * Only a CREATE_GROUP request that ends with RESULT_OK (-1) is handled. The group id is read
     * from the modal result bundle under CreateGroupController.KEY_RESULT and opened with the flag
     * true. A missing intent, bundle, id or navigator ends the method quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String string;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RequestCode.CREATE_GROUP.getCode() && resultCode == -1) {
            Bundle bundleExtra = intent == null ? null : intent.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT");
            if (bundleExtra == null || (string = bundleExtra.getString("CreateGroupController.KEY_RESULT")) == null) {
                return;
            }
            AppNavigator coordinator = getCoordinator();
            if (coordinator == null) {
                return;
            }
            coordinator.openGroup(string, true);
        }
    }

    /**
     * The primary tab action opens the create-group composer with no org name and the "-3" id set
     * in launchCreateGroup$default.
     */
    @Override
    public void onPrimaryAction() {
        launchCreateGroup$default(this, null, null, 2, null);
    }

    /**
     * Asks the presenter to reload; new items and states arrive through the observers that
     * observeViewModel registers.
     */
    @Override
    public void refresh() {
        GroupListPresenter groupListPresenter = this.viewModel;
        if (groupListPresenter != null) {
            groupListPresenter.reload();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    /**
     * Runs the base setup first, then resolves the presenter. Every later presenter access depends
     * on this assignment.
     */
    @Override
    protected void onContextAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onContextAvailable(context);
        ViewModel model = getApplicationViewModelProvider().get(GroupListPresenter.class);
        Intrinsics.checkNotNullExpressionValue(model, "viewModelProvider().get(GroupListViewModel::class.java)");
        this.viewModel = (GroupListPresenter) model;
    }

    /**
     * Inflates the feed layout, titles its toolbar, and sets up the list with a vertical linear
     * layout, outer spacing from cell_outer_spacing, and dividers. The adapter is created here
     * with this controller as its listener and is stored before setupView runs.
     */
    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        View view = layoutInflater.inflate(R.layout.controller_feed, viewGroup, false);
        SearchToolbar searchToolbar = (SearchToolbar) view.findViewById(R.id.search_toolbar);
        String string = view.getContext().getString(R.string.title_groups);
        Intrinsics.checkNotNullExpressionValue(string, "view.context.getString(R.string.title_groups)");
        searchToolbar.setTitle(string);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.recycler_view);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingDecoration2(view.getResources().getDimensionPixelOffset(R.dimen.cell_outer_spacing)));
        Context context2 = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "view.context");
        recyclerView.addItemDecoration(new DividerDecoration3(context2));
        GroupListAdapter groupListAdapter = new GroupListAdapter(this);
        this.adapter = groupListAdapter;
        recyclerView.setAdapter(groupListAdapter);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        setupView(view, false);
        return view;
    }

    /**
     * Shows loading before observing, so the indicator covers the wait for the first items or
     * state.
     */
    @Override
    protected void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view);
        setLoading(true);
        observeViewModel();
    }

    /**
     * Case table for onStateChanged, indexed by LoadState ordinal: FAILED=1, LOADED=2, LOADING=3,
     * NOT_LOADED=4, and anything else 0. It is filled once, when the class is first used.
     */
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            int[] mapping = new int[LoadState.values().length];
            mapping[LoadState.FAILED.ordinal()] = 1;
            mapping[LoadState.LOADED.ordinal()] = 2;
            mapping[LoadState.LOADING.ordinal()] = 3;
            mapping[LoadState.NOT_LOADED.ordinal()] = 4;
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
