package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import draleza.PositionedItem;
import draleza.PositionedListAdapter;

/**
 * The 1 dp line in the divider colour that the divider decorations draw under a row, at the row's
 * bottom edge (moved with the row while it animates), and the section tests they share.
 */
final class Hairline {
    private final Paint paint = new Paint();
    private final float thickness;

    Hairline(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        thickness = Math.max(1f, context.getResources().getDisplayMetrics().density);
    }

    void drawBelow(Canvas canvas, View child, int left, int right) {
        float bottom = child.getBottom() + Math.round(child.getTranslationY());
        canvas.drawRect(left, bottom - thickness, right, bottom, paint);
    }

    /**
     * Draws a hairline under each shown row, across its own width, except under the last row: of
     * each section when sectionEnds, else of the list.
     */
    void drawUnderRows(Canvas canvas, RecyclerView parent, boolean sectionEnds) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION
                    || (sectionEnds ? isLastOfSection(parent, position) : isLastPosition(parent, position))) {
                continue;
            }
            drawBelow(canvas, child, child.getLeft(), child.getRight());
        }
    }

    static boolean isLastPosition(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    /**
     * True when the row is the last of its section: the section comes from the item's
     * PositionedItem place when the adapter is a PositionedListAdapter and the item has one; any
     * other row belongs to the one section that is the whole list.
     */
    static boolean isLastOfSection(RecyclerView parent, int position) {
        if (isLastPosition(parent, position)) {
            return true;
        }
        PositionedItem item = positionedItem(parent, position);
        return item != null && item.isLast();
    }

    static boolean isFirstOfSection(RecyclerView parent, int position) {
        if (position == 0) {
            return true;
        }
        PositionedItem item = positionedItem(parent, position);
        return item != null && item.isFirst();
    }

    private static PositionedItem positionedItem(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter instanceof PositionedListAdapter
                ? ((PositionedListAdapter<?, ?>) adapter).getPositionedItem(position) : null;
    }
}
