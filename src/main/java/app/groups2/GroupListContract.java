/*
 * Bundles the row, org-header and getting-started callbacks that the groups list handles.
 */
package app.groups2;

import app.ui.drawable.GettingStartedViewHolder;

public interface GroupListContract extends GroupRowViewHolder.GroupRowListener, OrgHeaderViewHolder.ItemActionListener, GettingStartedViewHolder.GettingStartedListener {
}
