package app.decoration;

import android.content.Context;
import android.graphics.Canvas;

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
        hairline.drawUnderRows(c, parent, true);
    }
}
