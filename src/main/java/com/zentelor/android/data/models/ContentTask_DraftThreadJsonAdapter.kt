/*
 * Converts ContentTask.DraftThread to and from a JSON object with Moshi, using twelve keys that
 * match the constructor parameters. fromJson reads keys in any order and clears a bit in mask0 for
 * each parameter with a default that it sees. It then calls the primary constructor when all eight
 * of those keys were present, and otherwise calls the reflective Kotlin defaults constructor
 * cached in constructorRef. Missing non-null fields that have no defaults raise errors after the
 * object is read, and toJson writes all twelve keys back in one fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ContentTask_DraftThreadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContentTask.DraftThread>() {
  /**
   * Positions in this list are the indices 0 to 11 matched in the when of fromJson, so reordering
   * the list without the branches would route values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "createTimeMs", "status",
      "pendingAttachmentIds", "documentString", "sessionId", "title", "audienceSpaceId",
      "audienceUserIds", "audienceEmails", "draftId", "existingThreadId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createTimeMs")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "status")

  /**
   * One list adapter covers pendingAttachmentIds, audienceUserIds and audienceEmails, while the
   * nullable String adapter covers title, audienceSpaceId, draftId and existingThreadId.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "pendingAttachmentIds")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<ContentTask.DraftThread>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ContentTask.DraftThread)"

  override fun fromJson(reader: JsonReader): ContentTask.DraftThread {
    var uid: String? = null
    var createTimeMs: Long = 0L
    var status: Status? = null
    var pendingAttachmentIds: List<String>? = null
    var documentString: String? = null
    var sessionId: String? = null
    var title: String? = null
    var audienceSpaceId: String? = null
    var audienceUserIds: List<String>? = null
    var audienceEmails: List<String>? = null
    var draftId: String? = null
    var existingThreadId: String? = null
    // A cleared bit marks a parameter with a default value that was read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for uid, createTimeMs or status throws here, because each of these is
          // non-null even though it has a default.
          uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          createTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTimeMs",
              "createTimeMs", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> pendingAttachmentIds = nullableListOfStringAdapter.fromJson(reader)
        4 -> documentString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "documentString", "documentString", reader)
        5 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        // title, like pendingAttachmentIds, is nullable and has no default, so no bit is touched
        // and an absent key leaves null, which is passed on as is.
        6 -> title = nullableStringAdapter.fromJson(reader)
        7 -> {
          // audienceSpaceId and the three fields after it have defaults and accept null; reading
          // the key clears its bit, so an explicit null replaces the default.
          audienceSpaceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          audienceUserIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          audienceEmails = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          draftId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          existingThreadId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and skipValue drop the unknown key and its whole value, nested or not, which
          // leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0, 1, 2 and 7 through 11 belong to the eight parameters with defaults, and clearing
    // them from -1 leaves 0xfffff078, so this value appears only when every one of those keys was
    // read, which also guarantees that the uid and status casts hold.
    if (mask0 == 0xfffff078.toInt()) {
      // Every parameter with a default was read, so the primary constructor can be called directly.
      return ContentTask.DraftThread(
          uid = uid as String,
          createTimeMs = createTimeMs,
          status = status as Status,
          pendingAttachmentIds = pendingAttachmentIds,
          documentString = documentString ?: throw Util.missingProperty("documentString",
              "documentString", reader),
          sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          title = title,
          audienceSpaceId = audienceSpaceId,
          audienceUserIds = audienceUserIds,
          audienceEmails = audienceEmails,
          draftId = draftId,
          existingThreadId = existingThreadId
      )
    } else {
      // Some defaults are needed, so the synthetic defaults constructor is invoked reflectively.
      val localConstructor: Constructor<ContentTask.DraftThread> = this.constructorRef ?:
          ContentTask.DraftThread::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Status::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 goes after the twelve values and before the marker, and each set bit makes the
      // constructor use that parameter's default; for example, JSON without audienceEmails keeps
      // bit 9 set, so the null in that slot is replaced. A missing documentString or sessionId
      // throws before the call.
      return localConstructor.newInstance(
          uid,
          createTimeMs,
          status,
          pendingAttachmentIds,
          documentString ?: throw Util.missingProperty("documentString", "documentString", reader),
          sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          title,
          audienceSpaceId,
          audienceUserIds,
          audienceEmails,
          draftId,
          existingThreadId,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes all twelve keys in a fixed order, passes null properties to the nullable adapters, and
   * rejects a null DraftThread unless this adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: ContentTask.DraftThread?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("createTimeMs")
    longAdapter.toJson(writer, value.createTimeMs)
    writer.name("status")
    statusAdapter.toJson(writer, value.status)
    writer.name("pendingAttachmentIds")
    nullableListOfStringAdapter.toJson(writer, value.pendingAttachmentIds)
    writer.name("documentString")
    stringAdapter.toJson(writer, value.documentString)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value.sessionId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("audienceSpaceId")
    nullableStringAdapter.toJson(writer, value.audienceSpaceId)
    writer.name("audienceUserIds")
    nullableListOfStringAdapter.toJson(writer, value.audienceUserIds)
    writer.name("audienceEmails")
    nullableListOfStringAdapter.toJson(writer, value.audienceEmails)
    writer.name("draftId")
    nullableStringAdapter.toJson(writer, value.draftId)
    writer.name("existingThreadId")
    nullableStringAdapter.toJson(writer, value.existingThreadId)
    writer.endObject()
  }
}
