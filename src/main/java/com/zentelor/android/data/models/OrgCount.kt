/*
 * Holds one organization's badge and request counts; every field is nullable, so parsing accepts
 * null values.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrgCount(
    val orgID: String?,
    val badgeCategorizedCount: BadgeCategorizedCount?,
    val acceptedAndIncompleteRequestItemCategorizedCount: AcceptedAndIncompleteRequestItemCategorizedCount?
)
