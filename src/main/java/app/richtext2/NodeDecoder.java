/*
 * Contract for turning a stored Node into styled spannable text, plus a factory that picks a
 * decoder from a node's node type and block type.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

public interface NodeDecoder {
    public static interface DecoderProvider {
        NodeDecoder createDecoder(NodeType nodeType, BlockType blockType);
    }

    SpannableStringBuilder decodeNode(Node node);
}
