/*
 * Block-level marker span for paragraphs: its block type is always PARAGRAPH, and its node type
 * comes from the BlockNode defaults.
 */
package app.richtext2;

import app.format.node.BlockNode;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

public final class ParagraphSpan implements BlockNode {
    private final BlockType blockType;

    public ParagraphSpan() {
        this.blockType = BlockType.PARAGRAPH;
    }

    @Override
    public BlockType getBlockType() {
        return this.blockType;
    }

    @Override
    public NodeType getNodeType() {
        return BlockNode.BlockNodeDefaults.getNodeType(this);
    }
}
