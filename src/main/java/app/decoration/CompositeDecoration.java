/*
 * Wraps an array of RecyclerView decorations so that a list can install them as one. Each callback
 * forwards to every wrapped decoration in array order. A single scratch Rect collects each
 * decoration's offsets before they are summed into the caller's Rect.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Several decorations as one: their offsets add up, and they draw in the order given.
 */
public final class CompositeDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerView.ItemDecoration[] decorations;
    private final Rect scratch = new Rect();

    public CompositeDecoration(RecyclerView.ItemDecoration... decorations) {
        this.decorations = decorations;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first because the Rect passed in may still hold values from an earlier call.
        outRect.setEmpty();
        for (RecyclerView.ItemDecoration decoration : decorations) {
            // A decoration sets only the sides it cares about, so the previous decoration's values
            // must be cleared. Example: left 8 from one and left 16 from another give left 24.
            scratch.setEmpty();
            decoration.getItemOffsets(scratch, view, parent, state);
            outRect.left += scratch.left;
            outRect.top += scratch.top;
            outRect.right += scratch.right;
            outRect.bottom += scratch.bottom;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (RecyclerView.ItemDecoration decoration : decorations) {
            decoration.onDraw(c, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (RecyclerView.ItemDecoration decoration : decorations) {
            decoration.onDrawOver(c, parent, state);
        }
    }
}
