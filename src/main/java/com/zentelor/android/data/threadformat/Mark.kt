/*
 * Inline formatting mark applied to text, holding one type that Moshi reads from its wire name.
 */
package com.zentelor.android.data.threadformat

import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Mark(
    val type: Type
) {
    /**
     * Covers styling types plus ADD and DELETE for diff highlighting.
     */
    @JsonEnumName(name = "OTHER")
    enum class Type {
        @Json(name = "underline")
        UNDERLINE,

        @Json(name = "bold")
        BOLD,

        @Json(name = "inline-code")
        INLINE_CODE,

        @Json(name = "italic")
        ITALIC,

        @Json(name = "strikethrough")
        STRIKETHROUGH,

        @Json(name = "add")
        ADD,

        @Json(name = "delete")
        DELETE,

        OTHER
    }
}
