/*
 * Lists the four node kinds, each read from and written as its lowercase JSON name.
 */
package com.zentelor.android.data.threadformat

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "BLOCK")
enum class NodeType {
    @Json(name = "block")
    BLOCK,

    @Json(name = "text")
    TEXT,

    @Json(name = "inline")
    INLINE,

    @Json(name = "document")
    DOCUMENT,
}
