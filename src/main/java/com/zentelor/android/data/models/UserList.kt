/*
 * Holds a user list's id, name, org id, optional description and member ids, with a
 * Moshi-generated adapter.
 */
package com.zentelor.android.data.models

import app.cache.ExpandableItem
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserList(
  override val uid: String,
  val name: String,
  val orgID: String,
  val description: String?,
  val memberIDs: List<String>
) : ExpandableItem<UserList>
