/*
 * Converts LogReportsRequest to and from JSON with the keys clientProperties and events, handing
 * each value to an adapter obtained from the Moshi instance. Both keys are required on read and
 * unknown keys are skipped. A null request is refused on write.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LogReportsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LogReportsRequest>() {

  private val options: JsonReader.Options = JsonReader.Options.of("clientProperties",
      "events")

  private val clientPropertiesAdapter: JsonAdapter<ClientProperties> =
      moshi.adapter<ClientProperties>(ClientProperties::class.java, emptySet(),
      "clientProperties")

  /**
   * The parameterized List type makes Moshi supply a list adapter that converts each element with
   * its LogReport adapter.
   */
  private val listOfLogReportAdapter: JsonAdapter<List<LogReport>> =
      moshi.adapter<List<LogReport>>(Types.newParameterizedType(List::class.java,
      LogReport::class.java), emptySet(), "events")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LogReportsRequest").append(')') }

  override fun fromJson(reader: JsonReader): LogReportsRequest {
    var clientProperties: ClientProperties? = null
    var events: List<LogReport>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for either key throws at once rather than waiting for the
        // missing-property check.
        0 -> clientProperties = clientPropertiesAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("clientProperties", "clientProperties", reader)
        1 -> events = listOfLogReportAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
            "events", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key ends here with missingProperty, while an empty events array is accepted.
    return LogReportsRequest(
        clientProperties = clientProperties ?: throw Util.missingProperty("clientProperties",
            "clientProperties", reader),
        events = events ?: throw Util.missingProperty("events", "events", reader)
    )
  }

  /**
   * Writes clientProperties before events, matching the read order, though reading does not
   * require that order.
   */
  override fun toJson(writer: JsonWriter, value: LogReportsRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("clientProperties")
    clientPropertiesAdapter.toJson(writer, value.clientProperties)
    writer.name("events")
    listOfLogReportAdapter.toJson(writer, value.events)
    writer.endObject()
  }
}
