/*
 * Models one node of a tree-shaped thread document read from JSON, with a node kind, an optional
 * block type, data, child nodes, text and marks. findAll walks that tree depth-first to collect
 * the blocks of one type.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Node(
    @Json(name = "object") val nodeType: NodeType,
    @Json(name = "type") val blockType: BlockType? = null,
    var data: Data? = Data(),
    val nodes: List<Node>? = null,
    val text: String? = null,
    @Json(name = "marks") val rawMarks: List<Mark>? = null,
) {
    /**
     * Reduces the raw marks to their distinct types, and is null when the JSON had no marks.
     */
    val marks = rawMarks?.map { it.type }?.toSet()

    fun findAll(blockType: BlockType): List<Node> {
        val list = mutableListOf<Node>()
        if (this.blockType == blockType) {
            list.add(this)
        }
        // Pre-order: a matching node comes before matches from its children, and each child
        // subtree is searched in list order.
        return list.apply { nodes?.map { addAll(it.findAll(blockType)) } }
    }

    @JsonClass(generateAdapter = true)
    data class Data(
        var uid: String? = null,
        val deltaAction: DiffDocumentDeltaType = DiffDocumentDeltaType.NONE,
        val startValue: Int? = null,
        val depth: Int? = null,
        var listOrdinal: Int? = null,
        val name: String? = null,
        @Json(name = "type") val mentionType: MentionType? = null,
        val href: String? = null,
        val title: String? = null,
        var fileID: String? = null,
        val description: String? = null,
        var language: String? = null,
    )
}
