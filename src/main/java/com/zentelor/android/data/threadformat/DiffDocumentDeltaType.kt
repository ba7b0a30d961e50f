/*
 * Tags a diff delta as added, deleted, or neither; NONE has no wire name.
 */
package com.zentelor.android.data.threadformat

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "NONE")
enum class DiffDocumentDeltaType {
    @Json(name = "add")
    ADD,

    @Json(name = "delete")
    DELETE,

    NONE
}
