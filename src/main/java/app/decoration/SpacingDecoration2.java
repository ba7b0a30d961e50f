package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Card spacing for a vertical list: every row is inset by spacing on the left and right and has
 * spacing above it, and the last row also below, so rows sit spacing apart.
 */
public final class SpacingDecoration2 extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration2(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        if (Hairline.isLastPosition(parent, position)) {
            outRect.bottom = spacing;
        }
    }
}
