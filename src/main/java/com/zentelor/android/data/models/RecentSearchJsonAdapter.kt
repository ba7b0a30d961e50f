/*
 * Maps RecentSearch to and from a JSON object through Moshi, handing each field to an adapter
 * fetched from the Moshi instance when this adapter is built. fromJson gathers keys in any order
 * into nullable locals, then constructs the model. uid, createdAt and searchResultType are
 * required, while searchResultID, searchResultQuery and status may be null or absent. toJson
 * writes the same six keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecentSearchJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecentSearch>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order; inserting a name before "status" would route values into the
   * wrong fields unless the branches shift too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid",
      "searchResultID", "searchResultQuery", "createdAt", "searchResultType", "status")

  /**
   * This one non-null String adapter serves both uid and createdAt, though it is looked up under
   * the name uid.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "searchResultID")

  private val searchResultTypeAdapter: JsonAdapter<SearchResultType> =
      moshi.adapter(SearchResultType::class.java, emptySet(), "searchResultType")

  private val nullableUploadStatusAdapter: JsonAdapter<RecentSearch.UploadStatus?> =
      moshi.adapter(RecentSearch.UploadStatus::class.java, emptySet(), "status")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RecentSearch").append(')') }

  override fun fromJson(reader: JsonReader): RecentSearch {
    var uid: String? = null
    var searchResultID: String? = null
    var searchResultQuery: String? = null
    var createdAt: String? = null
    var searchResultType: SearchResultType? = null
    var status: RecentSearch.UploadStatus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while a key that never appears
        // fails later at construction with missingProperty; for example {"uid": null} stops at
        // this branch.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
            reader)
        1 -> searchResultID = nullableStringAdapter.fromJson(reader)
        2 -> searchResultQuery = nullableStringAdapter.fromJson(reader)
        3 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "createdAt", reader)
        4 -> searchResultType = searchResultTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("searchResultType", "searchResultType", reader)
        5 -> status = nullableUploadStatusAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after endObject, so a missing createdAt is reported once
    // the whole object has been consumed; searchResultID, searchResultQuery and status simply stay
    // null when absent.
    return RecentSearch(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        searchResultID = searchResultID,
        searchResultQuery = searchResultQuery,
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
        searchResultType = searchResultType ?: throw Util.missingProperty("searchResultType",
            "searchResultType", reader),
        status = status
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecentSearch?) {
    // A null RecentSearch is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("searchResultID")
    nullableStringAdapter.toJson(writer, value_.searchResultID)
    writer.name("searchResultQuery")
    nullableStringAdapter.toJson(writer, value_.searchResultQuery)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("searchResultType")
    searchResultTypeAdapter.toJson(writer, value_.searchResultType)
    writer.name("status")
    nullableUploadStatusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
