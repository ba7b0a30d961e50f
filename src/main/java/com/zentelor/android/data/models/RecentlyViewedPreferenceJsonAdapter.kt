/*
 * Converts RecentlyViewedPreference to and from a JSON object holding two arrays of
 * RecentlyViewedObject. Both fields share one list adapter, which Moshi builds for
 * List<RecentlyViewedObject> and which decodes each entry with the element adapter. fromJson
 * accepts the keys in any order, skips unknown ones and requires both arrays; toJson writes
 * recentlyViewedObjects first, then bookmarkedObjects.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RecentlyViewedPreferenceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecentlyViewedPreference>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recentlyViewedObjects",
      "bookmarkedObjects")

  /**
   * Types.newParameterizedType gives Moshi the element type that the List class alone would erase,
   * so each entry is decoded as a RecentlyViewedObject.
   */
  private val listOfRecentlyViewedObjectAdapter: JsonAdapter<List<RecentlyViewedObject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RecentlyViewedObject::class.java),
      emptySet(), "recentlyViewedObjects")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RecentlyViewedPreference").append(')') }

  override fun fromJson(reader: JsonReader): RecentlyViewedPreference {
    var recentlyViewedObjects: List<RecentlyViewedObject>? = null
    var bookmarkedObjects: List<RecentlyViewedObject>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array yields an empty list and passes; only a JSON null for the field is
        // rejected here.
        0 -> recentlyViewedObjects = listOfRecentlyViewedObjectAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("recentlyViewedObjects", "recentlyViewedObjects", reader)
        1 -> bookmarkedObjects = listOfRecentlyViewedObjectAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bookmarkedObjects", "bookmarkedObjects", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"recentlyViewedObjects":[]} the absent bookmarkedObjects throws missingProperty here,
    // so stored data lacking either list cannot be read.
    return RecentlyViewedPreference(
        recentlyViewedObjects = recentlyViewedObjects ?:
            throw Util.missingProperty("recentlyViewedObjects", "recentlyViewedObjects", reader),
        bookmarkedObjects = bookmarkedObjects ?:
            throw Util.missingProperty("bookmarkedObjects", "bookmarkedObjects", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecentlyViewedPreference?) {
    // Null input is refused; use nullSafe to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recentlyViewedObjects")
    listOfRecentlyViewedObjectAdapter.toJson(writer, value_.recentlyViewedObjects)
    writer.name("bookmarkedObjects")
    listOfRecentlyViewedObjectAdapter.toJson(writer, value_.bookmarkedObjects)
    writer.endObject()
  }
}
