/*
 * Names the two tabs of the recently viewed screen and gives each its title string resource;
 * constant order sets tab order in the pager.
 */
package app.recentlyviewed;

import com.zentelor.android.R;

import ui.base.TabTitleProvider;

public enum TabType implements TabTitleProvider {

    RECENT(R.string.title_recent),
    BOOKMARKS(R.string.title_bookmarked);

    private final int titleRes;

    TabType(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }
}
