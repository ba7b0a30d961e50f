/*
 * Binds a row that has a title, a header, an expandable body and an icon, and listens to a
 * RecyclerView's scrolling to fade the icon in. The icon starts invisible and reaches full opacity
 * once the list has scrolled 24 dp. When the body's height changes while it is shown, the row
 * passes that on through its own height signal.
 */
package app.ui.drawable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ObserverExtensionsKt;
import app.core.WeakObserverList;

import app.resources.ResourceIds;

import app.viewutil.DimensionExtensionsKt;

import com.zentelor.android.ui.widget.ExpandableTextView;

import kotlin.Unit;

public final class ExpandableRowHolder extends RecyclerView.OnScrollListener {
    private final WeakObserverList<Unit> heightChangedSignal;
    private final TextView titleView;
    private final ExpandableTextView contentView;
    private final ImageView iconView;
    /**
     * 24 dp in pixels; the scroll distance at which the icon becomes fully opaque.
     */
    private final int scrollThreshold;

    public ExpandableRowHolder(View view, int titleId) {
        this.heightChangedSignal = new WeakObserverList();
        this.titleView = (TextView)view.findViewById(ResourceIds.rowTitle);
        this.contentView = (ExpandableTextView)view.findViewById(ResourceIds.rowContent);
        this.iconView = (ImageView)view.findViewById(ResourceIds.rowIcon);
        Context context = view.getContext();
        this.scrollThreshold = DimensionExtensionsKt.dpToPx(context, 24);
        this.iconView.setImageAlpha(0);
        TextView headerView = view.findViewById(ResourceIds.rowHeader);
        headerView.setText(titleId);
        ExpandableRowHolder expandableRowHolder = this;
        // The holder owns this subscription, and the handler ignores height changes while the body
        // is hidden.
        this.contentView.getOnHeightChanged().addObserver(this, unit -> ExpandableRowHolder.onContentHeightChanged(expandableRowHolder, unit));
    }

    public final WeakObserverList<Unit> getHeightChangedSignal() {
        return this.heightChangedSignal;
    }

    public final void setTitle(String title) {
        this.titleView.setText(title);
    }

    public final void setContent(String content) {
        if (content != null) {
            this.contentView.setContent(content);
            this.contentView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a null body takes no space; height changes are then
            // no longer forwarded.
            this.contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int scrollAmount = recyclerView.computeVerticalScrollOffset();
        // Scroll is capped at the threshold and mapped to 0 to 255. At 2 px per dp the threshold
        // is 48 px, so 24 px of scroll gives 24 * 255 / 48 = 127.
        int progress = Math.min(scrollAmount, this.scrollThreshold) * 255 / this.scrollThreshold;
        this.iconView.setImageAlpha(progress);
    }

    private static final void onContentHeightChanged(ExpandableRowHolder this_, Unit it) {
        if (this_.contentView.getVisibility() == View.VISIBLE) {
            ObserverExtensionsKt.notifyObservers(this_.getHeightChangedSignal());
        }
    }

}
