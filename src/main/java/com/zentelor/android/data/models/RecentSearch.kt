/*
 * Holds one recent search: uid and createdAt are required, the result id and query may be null,
 * and status, the only mutable field, records whether the entry was uploaded.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecentSearch(
	@Json(name = "uid") val uid: String,
	@Json(name = "searchResultID") val searchResultID: String?,
	@Json(name = "searchResultQuery") val searchResultQuery: String?,
	@Json(name = "createdAt") val createdAt: String,
	@Json(name = "searchResultType") val searchResultType: SearchResultType,
	var status: UploadStatus?
) {
	enum class UploadStatus {
		UPLOADED,
		NOT_UPLOADED
	}
}
