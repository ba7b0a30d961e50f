/*
 * Lets callers ask any node for its block type and for its node type, such as BLOCK or INLINE.
 */
package app.format.node;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

/**
 * Interface implemented by format nodes.
 */
public interface FormatNode {
    BlockType getBlockType();

    NodeType getNodeType();
}
