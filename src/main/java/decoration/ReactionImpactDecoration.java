package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import draleza.PositionedItem;
import draleza.PositionedListAdapter;

/**
 * Sets each comment group of the thread details list apart as a rounded card: the rows whose
 * PositionedItem id is "RoundedCardSectionDecorator" (a comment, its replies and its draft) get a
 * gap above the group's first row and one outline with rounded corners around the whole group.
 * Other rows are left alone.
 */
public final class ReactionImpactDecoration extends RecyclerView.ItemDecoration {
    private static final String SECTION_ID = "RoundedCardSectionDecorator";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gap;
    private final float radius;
    private final RectF card = new RectF();

    public ReactionImpactDecoration(Context context) {
        gap = context.getResources().getDimensionPixelSize(R.dimen.thread_details_comment_view_padding);
        radius = context.getResources().getDimensionPixelSize(R.dimen.thread_details_body_radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    private static PositionedItem sectionItem(RecyclerView parent, int position) {
        if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof PositionedListAdapter)) {
            return null;
        }
        PositionedItem item = ((PositionedListAdapter<?, ?>) parent.getAdapter()).getPositionedItem(position);
        return item != null && SECTION_ID.equals(item.getItemId()) ? item : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        PositionedItem item = sectionItem(parent, parent.getChildAdapterPosition(view));
        if (item != null && item.isFirst()) {
            outRect.top = gap;
        }
    }

    /**
     * A card runs from the top of a group's first shown row to the bottom of its last shown row,
     * so a group cut by the list's edge keeps its outline open past that edge.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        String label = null;
        float half = paint.getStrokeWidth() / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            PositionedItem item = sectionItem(parent, parent.getChildAdapterPosition(child));
            if (item == null) {
                if (label != null) {
                    canvas.drawRoundRect(card, radius, radius, paint);
                    label = null;
                }
                continue;
            }
            float top = child.getTop() + child.getTranslationY();
            float bottom = child.getBottom() + child.getTranslationY();
            if (label == null || item.isFirst() || !label.equals(item.getLabel())) {
                if (label != null) {
                    canvas.drawRoundRect(card, radius, radius, paint);
                }
                label = item.getLabel();
                card.set(child.getLeft() + half, item.isFirst() ? top + half : top - radius, child.getRight() - half, bottom);
            } else {
                card.bottom = bottom;
            }
            if (item.isLast()) {
                card.bottom = bottom - half;
            } else if (i == parent.getChildCount() - 1) {
                card.bottom = bottom + radius;
            }
        }
        if (label != null) {
            canvas.drawRoundRect(card, radius, radius, paint);
        }
    }
}
