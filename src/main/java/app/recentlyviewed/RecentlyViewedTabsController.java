/*
 * Shows the recent and bookmarked thread lists as tabs under a small toolbar whose action button
 * navigates back. It inflates a toolbar-and-tabs layout and attaches a RecentlyViewedPagerAdapter
 * to the view pager. It then links the tab layout to that pager, so tab titles and selection
 * follow the pages.
 */
package app.recentlyviewed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zentelor.android.R;
import com.zentelor.android.ui.widget.toolbar.SmallToolbar;

import app.resources.ResourceIds;
import app.ui.drawable.DividerOutline;

import app.analytics.ScreenType;

import ui.base.BaseController;
import ui.base.ControllerNavigator;

public final class RecentlyViewedTabsController extends BaseController {

    public RecentlyViewedTabsController(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ScreenType getScreenType() {
        // Returns null, so this screen reports no screen type of its own.
        return null;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(R.layout.controller_toolbar_tab_layout, container, false);

        SmallToolbar toolbar = (SmallToolbar) view.findViewById(ResourceIds.smallToolbar);
        toolbar.setTitle(view.getResources().getString(R.string.title_recently_viewed));
        toolbar.showActionButton(clicked -> ControllerNavigator.navigateBack(this));

        Context context = view.getContext();
        // This controller is passed as host, so each tab page is created as a child of this
        // screen.
        RecentlyViewedPagerAdapter adapter = new RecentlyViewedPagerAdapter(context, this);
        ((ViewPager) view.findViewById(ResourceIds.viewPager)).setAdapter(adapter);
        ((TabLayout) view.findViewById(ResourceIds.tabLayout)).setupWithViewPager((ViewPager) view.findViewById(ResourceIds.viewPager));
        ((TabLayout) view.findViewById(ResourceIds.tabLayout)).setOutlineProvider(new DividerOutline());

        return view;
    }

}
