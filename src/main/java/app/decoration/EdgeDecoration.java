/*
 * Sets equal left and right item offsets from a dimension resource, and leaves the top and bottom
 * offsets as RecyclerView supplied them.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

/**
 * Keeps every row drawer_items_section_horizontal_inset away from the list's left and right edges.
 */
public final class EdgeDecoration extends RecyclerView.ItemDecoration {
    private final int inset;

    public EdgeDecoration(Context context) {
        // Resolved to whole pixels once, so the value stays fixed for the life of this instance.
        inset = context.getResources().getDimensionPixelSize(R.dimen.drawer_items_section_horizontal_inset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = inset;
        outRect.right = inset;
    }
}
