package app.decoration;

import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row dividers for a plain list: a hairline under every row but the last, across the row's own
 * width (so rows inset by a spacing decoration get inset lines).
 */
public final class DividerDecoration3 extends RecyclerView.ItemDecoration {
    private final Hairline hairline;

    public DividerDecoration3(Context context) {
        hairline = new Hairline(context);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        hairline.drawUnderRows(c, parent, false);
    }
}
