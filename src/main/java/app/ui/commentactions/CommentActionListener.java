/*
 * Receives selected comment action rows; adds nothing to ListItemViewHolder.Delegate.
 */
package app.ui.commentactions;

import pelvilor.ListItemViewHolder;

public interface CommentActionListener
    extends ListItemViewHolder.Delegate
{

}
