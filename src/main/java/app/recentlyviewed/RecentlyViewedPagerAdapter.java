/*
 * Supplies one RecentlyViewedController page per TabType constant, in declaration order, for a
 * tabbed pager hosted by a Conductor controller.
 */
package app.recentlyviewed;

import android.content.Context;
import android.os.Bundle;

import ui.base.ControllerPagerAdapter;

import com.bluelinelabs.conductor.Controller;

public final class RecentlyViewedPagerAdapter extends ControllerPagerAdapter<TabType> {

    public RecentlyViewedPagerAdapter(Context context, Controller host) {
        super(context, TabType.values(), host);
    }

    @Override
    public Controller createController(TabType type, Bundle defaultArgs) {
        Bundle bundle = new Bundle();
        bundle.putAll(defaultArgs);
        // Each page gets its own copy of the default arguments plus the tab's enum name, so the
        // page controller can tell which list to show.
        bundle.putString("RecentlyViewedController.ARG_TYPE", type.name());
        return new RecentlyViewedController(bundle);
    }

}
