/*
 * One search category's result: the matching strings plus a separate total count.
 */
package com.zentelor.android.data.models

data class SearchTypeResponse(
    val matches: List<String>,
    val total: Int,
)
