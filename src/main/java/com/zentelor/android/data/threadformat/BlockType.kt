/*
 * Lists the kinds of node a thread document can hold, each tied through Moshi's @Json to its wire
 * string, so "code-block" reads as CODE_BLOCK and "header-one" as H1.
 */
package com.zentelor.android.data.threadformat

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "OTHER")
enum class BlockType {
    @Json(name = "paragraph")
    PARAGRAPH,

    @Json(name = "code-block")
    CODE_BLOCK,

    @Json(name = "code")
    CODE,

    @Json(name = "blockquote")
    BLOCK_QUOTE,

    @Json(name = "mention")
    MENTION,

    @Json(name = "header-one")
    H1,

    @Json(name = "header-two")
    H2,

    @Json(name = "header-three")
    H3,

    @Json(name = "ordered-list-item")
    ORDERED_LIST_ITEM,

    @Json(name = "unordered-list-item")
    UNORDERED_LIST_ITEM,

    @Json(name = "link")
    LINK,

    @Json(name = "horizontal-rule")
    HORIZONTAL_RULE,

    @Json(name = "attachment-set")
    ATTACHMENT_SET,

    @Json(name = "attachment")
    ATTACHMENT,

    /**
     * Unlike OTHER in Mark.Type and NONE in DiffDocumentDeltaType, this constant also has its own
     * wire name, "other".
     */
    @Json(name = "other")
    OTHER
}
