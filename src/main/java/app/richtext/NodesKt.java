/*
 * Builds a TEXT-type node holding a fresh Node.Data, an empty string and an empty list.
 */
package app.richtext;

import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.collections.CollectionsKt;

public final class NodesKt {
  public static final Node createEmptyNode() {
    Node node = new Node(NodeType.TEXT, null, new Node.Data(), null, "", CollectionsKt.emptyList());
    return node;
  }
}
