package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section dividers: a hairline under each row, across the row's width, except under the last row
 * of a section, so sections stay visually apart.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Hairline hairline;

    public DividerDecoration(Context context) {
        hairline = new Hairline(context);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || Hairline.isLastOfSection(parent, position)) {
                continue;
            }
            hairline.drawBelow(c, child, child.getLeft(), child.getRight());
        }
    }
}
