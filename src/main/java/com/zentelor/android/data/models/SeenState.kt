/*
 * Lists the seen states of an item, mapped to lowercase JSON names through @Json.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "UNSEEN")
enum class SeenState {

    @Json(name = "seen_in_stream")
    SEEN_IN_STREAM,

    @Json(name = "seen_in_bell")
    SEEN_IN_BELL,

    @Json(name = "seen")
    SEEN,

    @Json(name = "read")
    READ,

    UNSEEN,
}
