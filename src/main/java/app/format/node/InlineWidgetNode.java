/*
 * Wraps a BlockItem as a format node whose node type is always INLINE, while its block type still
 * comes from the item.
 */
package app.format.node;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.jvm.internal.Intrinsics;

/**
 * {@link WidgetNode} with an inline node type.
 */
public final class InlineWidgetNode extends WidgetNode {
    private final BlockType blockType;
    private final NodeType nodeType;

    public InlineWidgetNode(BlockItem widget) {
        super(widget);
        Intrinsics.checkNotNullParameter(widget, "widget");
        // Captured once here, so getBlockType returns this stored value instead of asking the
        // widget again.
        this.blockType = widget.getBlockType();
        this.nodeType = NodeType.INLINE;
    }

    @Override
    public BlockType getBlockType() {
        return this.blockType;
    }

    @Override
    public NodeType getNodeType() {
        return this.nodeType;
    }
    
}
