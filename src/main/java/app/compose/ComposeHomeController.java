/*
 * Builds the create-mode home screen: a toolbar holding the tab strip, a two-page pager of drafts
 * and templates, a compose button, and a snackbar helper. The pager adapter creates each page's
 * child controller from a copy of the default arguments and makes this controller the child's
 * target. Within this class, the button and shared text both reach the composer through
 * launchCompose, which starts ThreadComposerController with this controller as the caller. Shared
 * text in the arguments opens the composer once, and is then removed from the arguments.
 */
package app.compose;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bluelinelabs.conductor.Controller;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.RoundedButton;
import com.zentelor.android.ui.widget.toolbar.SearchToolbar;

import kotlin.NoWhenBranchMatchedException;

import app.analytics.ScreenType;

import app.navigation.BaseTabController;

import ui.base.TabTitleProvider;
import ui.base.ControllerPagerAdapter;

import app.resources.ResourceIds;

import app.ui.drawable.DividerOutline;

import app.viewutil.ContextColorExtensionsKt;
import app.viewutil.TextViewExtensionsKt;

/**
 * Compose home screen for create mode.
 *
 * Hosts a SearchToolbar with a two-tab pager: drafts (DraftsController) and templates
 * (TemplateListController). Incoming shared text is forwarded to the composer.
 */
public final class ComposeHomeController extends BaseTabController implements DraftsController.DraftsHost,
        TemplateListController.TemplateSelectedListener {

    /**
     * Declaration order sets the tab order, DRAFTS first, because the adapter receives values();
     * each constant carries its title's string resource.
     */
    public enum HomeTab implements TabTitleProvider {
        DRAFTS(R.string.compose_home_drafts_tab),
        TEMPLATES(R.string.compose_home_templates_tab);

        private final int titleRes;

        HomeTab(int titleRes) {
            this.titleRes = titleRes;
        }

        @Override
        public int getTitleRes() {
            return titleRes;
        }
    }

    public static final class HomePagerAdapter extends ControllerPagerAdapter<HomeTab> {

        /**
         * Kept so that every child the adapter creates gets this controller as its target.
         */
        private final Controller host;

        public HomePagerAdapter(@NonNull Context context, @NonNull Controller host) {
            super(context, HomeTab.values(), host);
            this.host = host;
        }

        /**
         * Each branch copies defaultArgs into a new Bundle, so each child holds its own arguments
         * instead of sharing the adapter's bundle.
         */
        @NonNull
        @Override
        public Controller createController(@NonNull HomeTab type,
                                                     @NonNull Bundle defaultArgs) {
            switch (type) {
                case DRAFTS: {
                    Bundle args = new Bundle();
                    args.putAll(defaultArgs);
                    DraftsController controller = new DraftsController(args);
                    controller.setTargetController(host);
                    return controller;
                }
                case TEMPLATES: {
                    Bundle args = new Bundle();
                    args.putAll(defaultArgs);
                    TemplateListController controller = new TemplateListController(args);
                    controller.setTargetController(host);
                    return controller;
                }
            }
            // The switch has no default, so this throw is reached only by a HomeTab constant
            // without a case above.
            throw new NoWhenBranchMatchedException();
        }
    }

    public ComposeHomeController(@NonNull Bundle bundle) {
        super(bundle);
    }

    @NonNull
    @Override
    public ScreenType getScreenType() {
        return ScreenType.CREATE;
    }

    /**
     * Extras go to the composer unchanged.
     */
    public final void launchCompose(@NonNull ComposerSource mode, @NonNull Bundle extras) {
        ThreadComposerController.Companion.start(this, mode, false, extras);
    }

    @Override
    public void navigate(@NonNull ComposerSource mode) {
        // Opening from a source alone carries no extras, so an empty Bundle is passed.
        launchCompose(mode, new Bundle());
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_compose_home, container, false);

        SearchToolbar bar = view.findViewById(R.id.search_toolbar);
        bar.setTitle(view.getContext().getString(R.string.title_drafts));
        bar.disableScrollBehavior();
        // Attaching the tab layout inside the toolbar must happen before the TabLayout lookup
        // below, which finds it by id within this view.
        inflater.inflate(R.layout.layout_compose_home_tablayout, bar, true);
        bar.setOutlineProvider(new DividerOutline());

        // The adapter is set before setupWithViewPager so the TabLayout builds its tabs from the
        // adapter's pages.
        HomePagerAdapter adapter = new HomePagerAdapter(view.getContext(), this);
        ((ViewPager) view.findViewById(ResourceIds.search_view_pager)).setAdapter(adapter);
        ((TabLayout) view.findViewById(ResourceIds.compose_home_tab_layout)).setupWithViewPager((ViewPager) view.findViewById(ResourceIds.search_view_pager));

        RoundedButton button = view.findViewById(ResourceIds.compose_thread_button);
        TextViewExtensionsKt.setDrawableStartTinted(button, R.drawable.ic_create_padded, R.color.iris_shell);
        // The button opens the composer with an empty content reference, both values null.
        view.findViewById(ResourceIds.compose_thread_button).setOnClickListener(v -> navigate(new ComposerSource.ContentReference(null, null)));

        setupView(view, false);

        // Forward incoming shared text to the composer, passing the arguments along as extras.
        if (getArgs().getString(android.content.Intent.EXTRA_TEXT) != null) {
            // The extras are copied from the arguments before the text is removed, so the composer
            // still receives it.
            launchCompose(new ComposerSource.ContentReference(null, null), new Bundle(getArgs()));
            // Removing the text stops a later onCreateView, such as after the view is rebuilt,
            // from opening the composer a second time.
            getArgs().remove(android.content.Intent.EXTRA_TEXT);
        }

        return view;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        // Only delegates to the base class.
        super.onViewCreated(view);
    }


    @Override
    public void showSnackBar(int resId, CharSequence str, View.OnClickListener listener) {
        View view = getView();
        // Without an attached view there is nothing to anchor the snackbar to, so the request is
        // dropped.
        if (view == null)
            return;

        // The message comes from resId, while str labels the action that runs listener.
        Snackbar snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextColorExtensionsKt.getColor(view.getContext(), R.color.iris_gilded));
        snackbar.setAction(str, listener);
        // Shown above the main screen's new-thread button, which would otherwise cover the action.
        snackbar.setAnchorView(view.getRootView().findViewById(R.id.emailFab));
        snackbar.show();
    }
}
