package app.format.node;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.jvm.internal.Intrinsics;

/**
 * {@link FormatNode} with a fixed node type and block type.
 */
public final class SimpleFormatNode implements FormatNode {
    private final NodeType nodeType;
    private final BlockType blockType;

    /**
     * Unlike nodeType, blockType is passed to no Intrinsics.checkNotNullParameter call and is stored as given, so
     * getBlockType may return null.
     */
    public SimpleFormatNode(
        NodeType nodeType,
        BlockType blockType) {
        Intrinsics.checkNotNullParameter(nodeType, "nodeType");
        this.nodeType = nodeType;
        this.blockType = blockType;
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
