/*
 * Wraps a UserPreferences payload under the single key userPreference.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPreferenceSocketUpdate(
    val userPreference: UserPreferences
)
