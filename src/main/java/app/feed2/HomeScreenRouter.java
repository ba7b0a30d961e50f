/*
 * Merges the callback interfaces of the thread row, load-more, header, templates, group, archived,
 * getting-started and banner view holders, so one object can act as listener for every one of
 * them.
 */
package app.feed2;

import app.groups2.ArchivedHeaderViewHolder;
import app.groups2.GroupHeaderViewHolder;

import app.ui.drawable.GettingStartedViewHolder;

public interface HomeScreenRouter extends ThreadRowViewHolder.ThreadActions, LoadMoreViewHolder.LoadMoreListener,
        ImportantHeaderViewHolder.Listener, DefaultTemplatesViewHolder.DefaultTemplatesDelegate,
        GroupHeaderViewHolder.GroupHeaderListener, ArchivedHeaderViewHolder.ArchivedHeaderListener,
        GettingStartedViewHolder.GettingStartedListener, GroupSettingsBannerViewHolder.Listener {
}
