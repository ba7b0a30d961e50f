/*
 * Describes a default thread template; uid comes from the JSON key slug, and priority and
 * illustration are optional.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DefaultThreadTemplate(
    @Json(name = "slug")
    val uid: String,
    val title: String,
    val description: String,
    val priority: Int?,
    val exampleThread: TemplateExampleThread,
    val illustration: ThreadTemplateIllustration?
)
