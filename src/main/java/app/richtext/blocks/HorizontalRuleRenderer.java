/*
 * Renders a horizontal rule as a fixed-height view that carries no per-item data.
 */
package app.richtext.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zentelor.android.R;
import com.zentelor.android.data.threadformat.BlockType;

import app.format.node.BlockItem;
import app.format.node.WidgetNode;

import app.richtext.BlockWidgetRenderer;

import app.spans.SpanViewBinder.SpanSize;

import app.viewutil.DimensionExtensionsKt;

public final class HorizontalRuleRenderer implements BlockWidgetRenderer {

    private final Context context;
    private final BlockType blockType = BlockType.HORIZONTAL_RULE;
    private final int spacing;

    public HorizontalRuleRenderer(@NonNull Context context) {
        this.context = context;
        // Converted to pixels once. measure returns this same height for every rule, whatever the
        // node, and leaves the width null.
        this.spacing = DimensionExtensionsKt.dpToPx(context, 24);
    }

    @NonNull
    @Override
    public BlockType getBlockType() {
        return blockType;
    }

    @NonNull
    @Override
    public SpanSize measure(@NonNull WidgetNode widgetSpan) {
        return new SpanSize(null, spacing);
    }

    @NonNull
    @Override
    public View inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull BlockItem widget) {
        // Inflation alone gives the finished view. bindView is empty, so nothing item-specific is
        // ever applied.
        return inflater.inflate(R.layout.widget_horizontal_rule, parent, false);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull BlockItem widget) {}
}
