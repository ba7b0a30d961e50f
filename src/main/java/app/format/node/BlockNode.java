package app.format.node;

import com.zentelor.android.data.threadformat.NodeType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Interface for format nodes with a block-level node type.
 */
public interface BlockNode extends FormatNode {
    
    /**
     * Shared default: any BlockNode that uses it reports NodeType.BLOCK, whatever its other state.
     */
    public final class BlockNodeDefaults {
        public static NodeType getNodeType(
            BlockNode node) {
            Intrinsics.checkNotNullParameter(node, "this");
            return NodeType.BLOCK;
        }
    }
}
