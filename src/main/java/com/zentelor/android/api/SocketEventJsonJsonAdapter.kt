/*
 * Converts SocketEventJson to and from a JSON object with the keys dataSource, eventAt, type,
 * event and data. fromJson walks the object once, matches each key by its index in options and
 * hands the value to one of three delegate adapters built from the given Moshi. toJson writes the
 * same five keys in a fixed order through the same delegates.
 */
package com.zentelor.android.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class SocketEventJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SocketEventJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dataSource", "eventAt",
      "type", "event", "data")

  private val dataSourceAdapter: JsonAdapter<DataStreamType> =
      moshi.adapter(DataStreamType::class.java, emptySet(), "dataSource")

  /**
   * Shared by eventAt and type, since both are plain strings.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "eventAt")

  /**
   * Shared by event and data; with type Any the value comes back as whatever Moshi's generic
   * reader yields, such as a map, list, string, number or boolean.
   */
  private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(),
      "event")

  public override fun fromJson(reader: JsonReader): SocketEventJson {
    var dataSource: DataStreamType? = null
    var eventAt: String? = null
    var type: String? = null
    var event: Any? = null
    var data: Any? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, so 0 is dataSource and 4 is data; a key
      // seen twice overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> dataSource = dataSourceAdapter.fromJson(reader)
        1 -> eventAt = stringAdapter.fromJson(reader)
        2 -> type = stringAdapter.fromJson(reader)
        3 -> event = anyAdapter.fromJson(reader)
        4 -> data = anyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys missing from the input leave their field null, because no field is required.
    return SocketEventJson(
        dataSource = dataSource,
        eventAt = eventAt,
        type = type,
        event = event,
        data = data
    )
  }

  public override fun toJson(writer: JsonWriter, value: SocketEventJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dataSource")
    dataSourceAdapter.toJson(writer, value.dataSource)
    writer.name("eventAt")
    stringAdapter.toJson(writer, value.eventAt)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("event")
    anyAdapter.toJson(writer, value.event)
    writer.name("data")
    anyAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SocketEventJson").append(')') }
}
