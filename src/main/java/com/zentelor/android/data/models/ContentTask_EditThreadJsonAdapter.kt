/*
 * Converts ContentTask.EditThread to and from a JSON object with Moshi, keeping each field in a
 * local variable while reading. mask0 tracks only uid, createTimeMs and status. If all three
 * appeared, fromJson calls the constructor directly. Otherwise it calls the synthetic defaults
 * constructor, which it finds by reflection and caches in constructorRef. toJson writes all nine
 * properties in a fixed order and rejects a null root value.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.zentelor.android.data.cache.UID
import java.lang.reflect.Constructor

class ContentTask_EditThreadJsonAdapter(moshi: Moshi) :
    JsonAdapter<ContentTask.EditThread>() {
  /**
   * selectName returns the position in this list, and the when branches in fromJson are numbered
   * to match, so both must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "createTimeMs", "status",
      "pendingAttachmentIds", "documentString", "sessionId", "title", "threadId", "draftId")

  /**
   * Shared by every non-null String property; the "uid" argument only names the field in a lookup
   * error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createTimeMs")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "status")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "pendingAttachmentIds")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "draftId")

  /**
   * Set on the first reflective decode and reused afterwards. Racing first calls may each store an
   * equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ContentTask.EditThread>? = null

  /**
   * The capacity of 44 is 21 for "GeneratedJsonAdapter(", 22 for the class name and 1 for ')'.
   */
  override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(").append("ContentTask.EditThread").append(')') }

  override fun fromJson(reader: JsonReader): ContentTask.EditThread {
    var uid: String? = null
    // Kept non-null at 0L so the reflective call never passes null into the primitive long slot.
    // Bit 1 staying set lets the default apply.
    var createTimeMs: Long? = 0L
    var status: Status? = null
    var pendingAttachmentIds: List<String>? = null
    var documentString: String? = null
    var sessionId: String? = null
    var title: String? = null
    var threadId: String? = null
    var draftId: String? = null
    // Each cleared bit marks a parameter with a default value that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws unexpectedNull at once, whereas an absent key is left for
          // the mask or missingProperty checks after the loop.
          uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          createTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTimeMs",
              "createTimeMs", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0x4.inv()
        }
        // pendingAttachmentIds clears no bit, so an absent key and a JSON null both leave it null.
        3 -> pendingAttachmentIds = nullableListOfStringAdapter.fromJson(reader)
        4 -> documentString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "documentString", "documentString", reader)
        5 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        6 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        7 -> threadId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("threadId",
            "threadId", reader)
        // draftId also clears no bit, so whether or not it appears, it never on its own sends
        // decoding to the reflective branch.
        8 -> draftId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and then its value keeps the reader on the next key, so extra keys
          // are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with bits 0 to 2 cleared, so the direct constructor runs only when uid,
    // createTimeMs and status all appeared, which also makes the casts below non-null. If only
    // status is missing, mask0 ends at -4 and the reflective branch runs.
    if (mask0 == -8) {
      // All parameters with defaults are set, invoke the constructor directly.
      return ContentTask.EditThread(
          uid = uid as UID,
          createTimeMs = createTimeMs as Long,
          status = status as Status,
          pendingAttachmentIds = pendingAttachmentIds,
          documentString = documentString ?: throw Util.missingProperty("documentString",
              "documentString", reader),
          sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          threadId = threadId ?: throw Util.missingProperty("threadId", "threadId", reader),
          draftId = draftId
      )
    } else {
      // Some defaults are missing, use the synthetic defaults constructor via reflection.
      val localConstructor: Constructor<ContentTask.EditThread> = this.constructorRef
          ?: ContentTask.EditThread::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Status::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0's set bits select which parameters take their constructor defaults, and the final
      // null occupies the marker parameter. Required strings still throw missingProperty when
      // absent.
      return localConstructor.newInstance(
          uid,
          createTimeMs,
          status,
          pendingAttachmentIds,
          documentString ?: throw Util.missingProperty("documentString", "documentString", reader),
          sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          threadId ?: throw Util.missingProperty("threadId", "threadId", reader),
          draftId,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ContentTask.EditThread?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all nine keys in options order. A null pendingAttachmentIds or draftId is written or
    // omitted according to the writer's serializeNulls setting.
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
    stringAdapter.toJson(writer, value.title)
    writer.name("threadId")
    stringAdapter.toJson(writer, value.threadId)
    writer.name("draftId")
    nullableStringAdapter.toJson(writer, value.draftId)
    writer.endObject()
  }
}
