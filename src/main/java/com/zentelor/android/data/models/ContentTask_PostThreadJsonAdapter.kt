/*
 * Converts the PostThread variant of ContentTask to and from a JSON object through Moshi, with one
 * delegate adapter per field type. fromJson matches each key against a fixed name table and keeps
 * a bitmask of which of uid, createTimeMs and status were seen. It then calls the primary
 * constructor, or, when any of those three is absent, a defaults constructor found by reflection
 * and cached in constructorRef. toJson writes all eleven properties in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.data.models.ContentTask.PostThread
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContentTask_PostThreadJsonAdapter(moshi: Moshi) :
  JsonAdapter<PostThread>() {
  /**
   * Key order here fixes the indices returned by selectName in fromJson, so uid is 0 and draftId
   * is 10; reordering names without changing the when branches sends values into the wrong
   * variables.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("uid", "createTimeMs", "status",
      "pendingAttachmentIds", "documentString", "sessionId", "title", "audienceSpaceId",
      "audienceUserIds", "audienceEmails", "draftId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createTimeMs")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "status")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "pendingAttachmentIds")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "audienceSpaceId")

  /**
   * Same runtime type as nullableListOfStringAdapter; non-null is enforced in fromJson, which
   * throws unexpectedNull when this adapter yields null for audienceUserIds or audienceEmails.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "audienceUserIds")

  @Volatile
  private var constructorRef: Constructor<PostThread>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ContentTask.PostThread").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): PostThread {
    // All bits start set; bits 0, 1 and 2 are cleared when uid, createTimeMs and status are read,
    // and any bit still set tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    var uid: String? = null
    // Starts at 0L rather than null so the primitive long slot of the reflective constructor never
    // receives null when createTimeMs is absent.
    var createTimeMs: Long? = 0L
    var status: Status? = null
    var pendingAttachmentIds: List<String>? = null
    var documentString: String? = null
    var sessionId: String? = null
    var title: String? = null
    var audienceSpaceId: String? = null
    var audienceUserIds: List<String>? = null
    var audienceEmails: List<String>? = null
    var draftId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key not in options gives -1 and is skipped with its value; a key that appears twice
      // keeps its last value.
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
        // Nullable fields accept an explicit JSON null and are not tracked in mask0, since an
        // absent key simply leaves them null.
        3 -> pendingAttachmentIds = nullableListOfStringAdapter.fromJson(reader)
        4 -> documentString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "documentString", "documentString", reader)
        5 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        6 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        7 -> audienceSpaceId = nullableStringAdapter.fromJson(reader)
        // An explicit null throws unexpectedNull here, while an absent key is reported after the
        // object ends as missingProperty.
        8 -> audienceUserIds = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("audienceUserIds", "audienceUserIds", reader)
        9 -> audienceEmails = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("audienceEmails", "audienceEmails", reader)
        10 -> draftId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with the low three bits cleared, so this matches only when uid,
    // createTimeMs and status were all present. Example: uid and status without createTimeMs gives
    // mask0 = 0xfffffffa, which takes the reflective branch.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PostThread(
        uid = uid!!,
        createTimeMs = createTimeMs!!,
        status = status!!,
        pendingAttachmentIds = pendingAttachmentIds,
        documentString = documentString ?: throw Util.missingProperty("documentString",
            "documentString", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        audienceSpaceId = audienceSpaceId,
        audienceUserIds = audienceUserIds ?: throw Util.missingProperty("audienceUserIds",
            "audienceUserIds", reader),
        audienceEmails = audienceEmails ?: throw Util.missingProperty("audienceEmails",
            "audienceEmails", reader),
        draftId = draftId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PostThread> = this.constructorRef ?:
          PostThread::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Status::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0 and a null marker; uid or status
      // may be null here, but their set mask bits make the constructor use defaults instead.
      return localConstructor.newInstance(
        uid,
        createTimeMs,
        status,
        pendingAttachmentIds,
        documentString ?: throw Util.missingProperty("documentString", "documentString",
            reader),
        sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
        audienceSpaceId,
        audienceUserIds ?: throw Util.missingProperty("audienceUserIds", "audienceUserIds", reader),
        audienceEmails ?: throw Util.missingProperty("audienceEmails", "audienceEmails", reader),
        draftId,
        mask0,
        null
      )
    }
  }

  /**
   * Every property is written, nullable ones through the nullable adapters; a null root object is
   * rejected instead of written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: PostThread?) {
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
    writer.name("documentString")
    stringAdapter.toJson(writer, value_.documentString)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("audienceSpaceId")
    nullableStringAdapter.toJson(writer, value_.audienceSpaceId)
    writer.name("audienceUserIds")
    listOfStringAdapter.toJson(writer, value_.audienceUserIds)
    writer.name("audienceEmails")
    listOfStringAdapter.toJson(writer, value_.audienceEmails)
    writer.name("draftId")
    nullableStringAdapter.toJson(writer, value_.draftId)
    writer.endObject()
  }
}
