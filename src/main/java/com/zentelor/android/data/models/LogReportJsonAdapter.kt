/*
 * Converts LogReport to and from a JSON object with the keys eventGroup, eventName, eventData and
 * time. fromJson collects each field into a nullable local while skipping unknown keys, then
 * requires all four before calling the constructor. toJson writes the four keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LogReportJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LogReport>() {

  /**
   * The indexes 0 to 3 returned by selectName follow this order and drive the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eventGroup", "eventName",
      "eventData", "time")

  /**
   * Shared by eventGroup and eventName, which are both plain strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "eventGroup")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter<Map<String, String>>(Types.newParameterizedType(Map::class.java,
      String::class.java, String::class.java), emptySet(), "eventData")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "time")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("LogReport").append(')') }

  override fun fromJson(reader: JsonReader): LogReport {
    var eventGroup: String? = null
    var eventName: String? = null
    var eventData: Map<String, String>? = null
    var time: Long? = null
    reader.beginObject()
    // Loops over every key in the object, and a repeated key overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> eventGroup = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventGroup",
            "eventGroup", reader)
        1 -> eventName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventName",
            "eventName", reader)
        2 -> eventData = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventData",
            "eventData", reader)
        3 -> time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key present with null has already failed via unexpectedNull. A key never seen arrives here
    // as null and fails via missingProperty, so every field is required and none has a default.
    return LogReport(
        eventGroup = eventGroup ?: throw Util.missingProperty("eventGroup", "eventGroup",
            reader),
        eventName = eventName ?: throw Util.missingProperty("eventName", "eventName", reader),
        eventData = eventData ?: throw Util.missingProperty("eventData", "eventData", reader),
        time = time ?: throw Util.missingProperty("time", "time", reader)
    )
  }

  /**
   * A null report is refused rather than written as JSON null, and callers who want JSON null must
   * wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: LogReport?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("eventGroup")
    stringAdapter.toJson(writer, value.eventGroup)
    writer.name("eventName")
    stringAdapter.toJson(writer, value.eventName)
    writer.name("eventData")
    mapOfStringStringAdapter.toJson(writer, value.eventData)
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.endObject()
  }
}
