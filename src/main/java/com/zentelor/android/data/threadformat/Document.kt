/*
 * Root of a parsed thread document, holding top-level nodes and searching their trees by block
 * type.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Document(
    var nodes: List<Node>,
    @Json(name = "object")
    val nodeType: NodeType = NodeType.DOCUMENT
) {
    /**
     * Computed on first access only, so reassigning nodes afterwards leaves this set stale.
     */
    val mentions by lazy {
        findAll(BlockType.MENTION)
            .asSequence()
            .mapNotNull { it.data?.uid }
            .toSet()
    }

    /**
     * Delegates each top-level node's search and concatenates the results in node order.
     */
    fun findAll(blockType: BlockType): List<Node> {
        return nodes.flatMap { it.findAll(blockType) }
    }
}
