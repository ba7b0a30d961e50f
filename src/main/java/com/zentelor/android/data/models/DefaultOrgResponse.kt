/*
 * Holds the default org ID, read from the JSON key orgID into orgId.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DefaultOrgResponse(
    @Json(name = "orgID")
    val orgId: String
)
