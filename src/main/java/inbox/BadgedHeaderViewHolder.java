/*
 * Holds the title and badge text views of one header row and fills them from a title item. The
 * badge shows a count taken from the item's subtitle value, on a background drawable taken from
 * its icon value.
 */
package inbox;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.feed2.FeedItem;

import app.resources.ResourceIds;

public final class BadgedHeaderViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final TextView titleView;
    private final TextView badgeView;

    public BadgedHeaderViewHolder(View view) {
        super(view);
        this.rootView = view;
        TextView textView = (TextView) view.findViewById(ResourceIds.title_textView);
        this.titleView = textView;
        TextView textView2 = (TextView) view.findViewById(ResourceIds.badge_textView);
        this.badgeView = textView2;
    }

    public final void bind(FeedItem.TitleItem titleItem) {
        this.titleView.setText(titleItem.getTitleRes());
        // The subtitle value is shown as a plain number string, for example 3 becomes "3", rather
        // than being looked up as a string resource.
        this.badgeView.setText(String.valueOf(titleItem.getSubtitleRes()));
        this.badgeView.setBackground(ContextCompat.getDrawable(this.rootView.getContext(), titleItem.getIconRes()));
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is zero
        // or negative.
        this.badgeView.setVisibility(titleItem.getSubtitleRes() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
