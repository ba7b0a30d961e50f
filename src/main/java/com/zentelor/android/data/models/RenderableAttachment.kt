/*
 * Contract for an attachment that can be listed and diffed: it exposes its uid, parent id, upload
 * status, file, optional title and description, and is Parcelable.
 */
package com.zentelor.android.data.models

import android.os.Parcelable
import draleza.DiffableItem

interface RenderableAttachment : DiffableItem, Parcelable {

  val uid: String

  val parentId: String

  fun uploadStatus(): Status

  fun file(): File

  fun title(): String?

  fun description(): String?

  override fun isItemTheSame(other: DiffableItem): Boolean

  override fun areContentsTheSame(other: DiffableItem): Boolean
}
