/*
 * Wraps a BlockItem as a block-level format node. The block type is copied from the item once in
 * the constructor, and getNodeType defers to BlockNodeDefaults, which always returns BLOCK.
 */
package app.format.node;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.jvm.internal.Intrinsics;

/**
 * {@link WidgetNode} with a block-level node type.
 */
public final class BlockWidgetNode extends WidgetNode implements BlockNode {
    private final BlockType blockType;

    public BlockWidgetNode(BlockItem widget) {
        super(widget);
        Intrinsics.checkNotNullParameter(widget, "widget");
        this.blockType = widget.getBlockType();
    }

    @Override
    public BlockType getBlockType() {
        return this.blockType;
    }

    @Override
    public NodeType getNodeType() {
        return BlockNodeDefaults.getNodeType(this);
    }
    
}
