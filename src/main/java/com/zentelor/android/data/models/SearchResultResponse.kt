/*
 * Search response carrying separate, possibly absent, match summaries for spaces and threads.
 */
package com.zentelor.android.data.models

data class SearchResultResponse(
    val spaces: SearchTypeResponse?,
    val threads: SearchTypeResponse?,
)
