/*
 * URLSpan that doubles as a FormatNode, so linked text keeps its URL and node type for encoding;
 * its block type is always LINK, which NodeRenderers routes to LinkRenderer for BLOCK and INLINE
 * spans.
 */
package app.richtext2;

import android.text.style.URLSpan;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.FormatNode;
import kotlin.jvm.internal.Intrinsics;

public final class LinkSpan extends URLSpan implements FormatNode {
   private final String url;
   private final NodeType nodeType;
   private final BlockType blockType;

   @Override
   public BlockType getBlockType() {
      return this.blockType;
   }

   @Override
   public NodeType getNodeType() {
      return this.nodeType;
   }

   public final String getUrl() {
      return this.url;
   }

   public LinkSpan(String url, NodeType nodeType) {
      // The super call must come first, so URLSpan receives the url before it is null-checked.
      super(url);
      Intrinsics.checkNotNullParameter(url, "url");
      Intrinsics.checkNotNullParameter(nodeType, "nodeType");
      this.url = url;
      this.nodeType = nodeType;
      this.blockType = BlockType.LINK;
   }
}
