/*
 * Reads and writes one FollowUpResponse page with Moshi: the followUps list, the hasMore flag and
 * an optional oldestTimestamp. Each list element goes through the adapter Moshi resolves for
 * List<FollowUp>, which applies each item's own key mapping and required-field checks. As in
 * FollowUpJsonAdapter, keys may come in any order and unknown keys are skipped, and required
 * fields are checked only after the object closes.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class FollowUpResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FollowUpResponse>() {
  /**
   * Indexes 0 to 2 match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("followUps", "hasMore",
      "oldestTimestamp")

  /**
   * The list type is built with Types.newParameterizedType because a class literal cannot carry
   * the FollowUp element type.
   */
  private val listOfFollowUpAdapter: JsonAdapter<List<FollowUp>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FollowUp::class.java),
      emptySet(), "followUps")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasMore")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "oldestTimestamp")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FollowUpResponse").append(')') }

  public override fun fromJson(reader: JsonReader): FollowUpResponse {
    var followUps: List<FollowUp>? = null
    // The local is nullable so that null can mean "not yet seen"; a JSON false still counts as
    // present.
    var hasMore: Boolean? = null
    var oldestTimestamp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> followUps = listOfFollowUpAdapter.fromJson(reader) ?: throw Util.unexpectedNull("followUps",
            "followUps", reader)
        1 -> hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore",
            "hasMore", reader)
        2 -> oldestTimestamp = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty followUps array is accepted, but an object such as {"followUps":[]} throws
    // missingProperty for hasMore.
    return FollowUpResponse(
        followUps = followUps ?: throw Util.missingProperty("followUps", "followUps", reader),
        hasMore = hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader),
        oldestTimestamp = oldestTimestamp,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FollowUpResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("followUps")
    listOfFollowUpAdapter.toJson(writer, value_.followUps)
    writer.name("hasMore")
    booleanAdapter.toJson(writer, value_.hasMore)
    writer.name("oldestTimestamp")
    // oldestTimestamp is written as an explicit null when it is unset.
    nullableStringAdapter.toJson(writer, value_.oldestTimestamp)
    writer.endObject()
  }
}
