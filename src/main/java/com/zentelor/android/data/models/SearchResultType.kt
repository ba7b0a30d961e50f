/*
 * Lists the search result categories, each tied to a string resource so that it can serve as a tab
 * title through TabTitleProvider.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.zentelor.android.R
import ui.base.TabTitleProvider

@JsonEnumName(name = "ALL")
enum class SearchResultType(
    override val titleRes: Int,
) : TabTitleProvider {
    ALL(titleRes = R.string.search_type_all),

    @Json(name = "thread")
    THREAD(titleRes = R.string.search_type_threads),

    @Json(name = "group")
    GROUP(titleRes = R.string.search_type_groups),

    @Json(name = "user")
    USER(titleRes = R.string.search_type_users),
}
