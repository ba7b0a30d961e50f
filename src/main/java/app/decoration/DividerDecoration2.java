package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the items of a linear list, along its orientation (a horizontal strip of
 * thumbnails, say): spacing between neighbours, and edgeSpacing before the first item and after
 * the last. Nothing is drawn.
 */
public final class DividerDecoration2 extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edgeSpacing;

    public DividerDecoration2(int spacing) {
        this(spacing, 0);
    }

    public DividerDecoration2(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = position == 0 ? edgeSpacing : spacing;
        int after = Hairline.isLastPosition(parent, position) ? edgeSpacing : 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.left = before;
            outRect.right = after;
        } else {
            outRect.top = before;
            outRect.bottom = after;
        }
    }
}
