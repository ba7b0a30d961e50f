/*
 * Five nullable feature flags read from JSON, where only ThreadsTwo falls back to true when
 * absent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class GateKeeper(
    val EngineeringScreen: Boolean?,
    val ShowOrgLogoInAudiencePicker: Boolean?,
    val GalvaLix: Boolean?,
    val LinkAutocomplete: Boolean?,
    val ThreadsTwo: Boolean? = true,
)
