package app.format.node;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import util.core.j_2;

/**
 * {@link FormatNode} with a fixed node type and block type.
 */
public final class SimpleFormatNode implements FormatNode {
    private final NodeType nodeType;
    private final BlockType blockType;

    /**
     * Unlike nodeType, blockType is passed to no j_2.f call and is stored as given, so
     * getBlockType may return null.
     */
    public SimpleFormatNode(
        NodeType nodeType,
        BlockType blockType) {
        j_2.f(nodeType, "nodeType");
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
