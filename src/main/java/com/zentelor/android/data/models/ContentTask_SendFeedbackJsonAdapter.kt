/*
 * Reads and writes the SendFeedback variant of ContentTask as a JSON object with Moshi. fromJson
 * tracks uid, createTimeMs and status in a bitmask and picks the primary constructor when all
 * three are present, otherwise a cached reflective defaults constructor. The other string fields
 * must be present and non-null, while pendingAttachmentIds may be null or absent. toJson writes
 * all seven properties in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.data.models.ContentTask.SendFeedback
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContentTask_SendFeedbackJsonAdapter(moshi: Moshi) :
  JsonAdapter<SendFeedback>() {
  /**
   * Indices 0 to 6 follow this key order and must match the when branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("uid", "createTimeMs", "status", "pendingAttachmentIds",
      "sessionId", "title", "documentString")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createTimeMs")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "status")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "pendingAttachmentIds")

  /**
   * Looked up on the first input missing uid, createTimeMs or status, then reused by later calls.
   */
  @Volatile
  private var constructorRef: Constructor<SendFeedback>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ContentTask.SendFeedback").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): SendFeedback {
    // Bits 0 to 2 stand for uid, createTimeMs and status; a bit still set means the constructor
    // fills that parameter with its default.
    var mask0 = -1
    var uid: String? = null
    // Kept at 0L so the primitive long argument is never null on the reflective path.
    var createTimeMs: Long? = 0L
    var status: Status? = null
    var pendingAttachmentIds: List<String>? = null
    var sessionId: String? = null
    var title: String? = null
    var documentString: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          createTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTimeMs",
              "createTimeMs", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> pendingAttachmentIds = nullableListOfStringAdapter.fromJson(reader)
        // sessionId, title and documentString share stringAdapter; an explicit JSON null throws
        // unexpectedNull, and an absent key throws missingProperty after the object ends.
        4 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        5 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        6 -> documentString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "documentString", "documentString", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when the three low bits are cleared. Example: input with only uid gives mask0 =
    // 0xfffffffe, so the defaults constructor supplies createTimeMs and status.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SendFeedback(
        uid = uid!!,
        createTimeMs = createTimeMs!!,
        status = status!!,
        pendingAttachmentIds = pendingAttachmentIds,
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        documentString = documentString ?: throw Util.missingProperty("documentString",
            "documentString", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SendFeedback> = this.constructorRef ?:
          SendFeedback::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Status::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask0 and null fill the Int and DEFAULT_CONSTRUCTOR_MARKER slots named in the
      // getDeclaredConstructor call above.
      return localConstructor.newInstance(
        uid,
        createTimeMs,
        status,
        pendingAttachmentIds,
        sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
        documentString ?: throw Util.missingProperty("documentString", "documentString",
            reader),
        mask0,
        null
      )
    }
  }

  /**
   * Throws on a null SendFeedback; callers that need JSON null wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: SendFeedback?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("createTimeMs")
    longAdapter.toJson(writer, value_.createTimeMs)
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.name("pendingAttachmentIds")
    nullableListOfStringAdapter.toJson(writer, value_.pendingAttachmentIds)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("documentString")
    stringAdapter.toJson(writer, value_.documentString)
    writer.endObject()
  }
}
