package feed;

import app.threaddetails.BodyViewHolder;
import app.threaddetails.CommentRowHolder;
import app.threaddetails.ContextRowHolder;
import app.threaddetails.DraftViewHolder;
import app.threaddetails.ReplyViewHolder;

/**
 * Combines the per-row callback interfaces of the thread detail rows into one listener type.
 */
public interface ThreadCallbacks extends
  BodyViewHolder.Listener,
  CommentRowHolder.CommentActions,
  ContextRowHolder.ContextActions,
  ReplyViewHolder.Listener,
  DraftViewHolder.Listener {
}
