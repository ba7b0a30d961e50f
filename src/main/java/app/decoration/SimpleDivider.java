package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A hairline under every row but the last, across the list's width inside its padding, less
 * horizontalInset (in dp) at each end. Example: horizontalInset 24 at density 2 leaves 48 px bare
 * on either side.
 */
public final class SimpleDivider extends RecyclerView.ItemDecoration {
    private final Hairline hairline;
    private final int insetPx;

    public SimpleDivider(Context context) {
        this(context, 0);
    }

    public SimpleDivider(Context context, int horizontalInset) {
        hairline = new Hairline(context);
        insetPx = Math.round(horizontalInset * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetPx;
        int right = parent.getWidth() - parent.getPaddingRight() - insetPx;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || Hairline.isLastPosition(parent, position)) {
                continue;
            }
            hairline.drawBelow(c, child, left, right);
        }
    }
}
