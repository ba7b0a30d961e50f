/*
 * Pairs a preference name with a mutable, nullable value of type T.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPreference<T>(
  val preferenceName: UserPreferenceName,
  var preferenceValue: T?
)
