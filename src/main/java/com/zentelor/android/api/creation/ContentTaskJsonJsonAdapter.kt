/*
 * Converts ContentTaskJson to and from a JSON object whose two keys, taskJson and action, are both
 * required. Reading keeps each key in a nullable local, rejects an explicit JSON null as soon as
 * it is read, and once the object closes rejects any key that never appeared. Writing emits both
 * keys in order through the same two delegates.
 */
package com.zentelor.android.api.creation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContentTaskJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentTaskJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("taskJson", "action")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taskJson")

  private val actionAdapter: JsonAdapter<ContentTaskAction> =
      moshi.adapter(ContentTaskAction::class.java, emptySet(), "action")

  public override fun fromJson(reader: JsonReader): ContentTaskJson {
    var taskJson: String? = null
    var action: ContentTaskAction? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice is read again, and the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          taskJson = stringAdapter.fromJson(reader)
          if (taskJson == null) {
            // Util.unexpectedNull builds an exception naming the property and the reader's JSON
            // path, so {"taskJson": null} fails here.
            throw Util.unexpectedNull("taskJson", "taskJson", reader)
          }
        }
        1 -> {
          action = actionAdapter.fromJson(reader)
          if (action == null) {
            throw Util.unexpectedNull("action", "action", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"taskJson": "{}"} passes the loop but fails here because action is missing.
    return ContentTaskJson(
        taskJson = taskJson ?: throw Util.missingProperty("taskJson", "taskJson", reader),
        action = action ?: throw Util.missingProperty("action", "action", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: ContentTaskJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("taskJson")
    stringAdapter.toJson(writer, value.taskJson)
    writer.name("action")
    actionAdapter.toJson(writer, value.action)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ContentTaskJson").append(')') }
}
