/*
 * Describes the client device and app as a JSON object, mapping each camelCase property to its
 * snake_case key through the Json annotations.
 */
package com.zentelor.android.data.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Keep stops code shrinking from removing or renaming the class; only the language and region
 * fields can be reassigned after construction.
 */
@Keep
@JsonClass(generateAdapter = true)
data class ClientProperties(
    @Json(name = "os")
    val os: String,
    @Json(name = "os_version")
    val osVersion: String,
    @Json(name = "app_build")
    val appBuild: Int,
    @Json(name = "app_version")
    val appVersion: String,
    @Json(name = "device_name")
    val deviceName: String,
    @Json(name = "device_model")
    val deviceModel: String,
    @Json(name = "device_language")
    var deviceLanguage: String,
    @Json(name = "device_region")
    var deviceRegion: String,
)
