/*
 * Span marker holding a non-null BlockType for a block, so HeadingRenderer.encodeSpan can cast to
 * it and read the type back; its node type comes from BlockNode's default.
 */
package app.richtext2;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.BlockNode;
import kotlin.jvm.internal.Intrinsics;

public final class BlockTypeSpan implements BlockNode {

    private final BlockType blockType;

    @Override
    public BlockType getBlockType() {
        return this.blockType;
    }

    @Override
    public NodeType getNodeType() {
        return BlockNode.BlockNodeDefaults.getNodeType(this);
    }


    public BlockTypeSpan(BlockType blockType) {
        Intrinsics.checkNotNullParameter(blockType, "blockType");
        this.blockType = blockType;
    }

}
