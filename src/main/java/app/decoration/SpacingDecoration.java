package app.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

/**
 * Space between sections of a vertical list: offset above the first row of each section and below
 * the list's last row. Rows inside a section touch.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public SpacingDecoration(int offset) {
        this.offset = offset;
    }

    public SpacingDecoration(Context context) {
        this(context.getResources().getDimensionPixelOffset(R.dimen.cell_outer_spacing));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (Hairline.isFirstOfSection(parent, position)) {
            outRect.top = offset;
        }
        if (Hairline.isLastPosition(parent, position)) {
            outRect.bottom = offset;
        }
    }
}
