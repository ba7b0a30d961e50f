/*
 * Converts RequestItem to and from JSON by streaming over Moshi's JsonReader and JsonWriter, using
 * the same key names the model declares. fromJson matches each key against a fixed options table
 * and reads its value through one of three shared delegate adapters. It builds the object only
 * after the closing brace, once it knows all four required ids are present. toJson writes the keys
 * in the same fixed order. The options table, the when indices and the constructor arguments must
 * stay aligned whenever fields are added or renamed.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RequestItem>() {
  /**
   * selectName returns each name's position in this list, so "UID" is 0 and "string" is 21.
   * Reordering the list without renumbering the when branches in fromJson would assign values to
   * the wrong properties.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of(
      "UID",
      "uuid",
      "spaceID",
      "directSpaceID",
      "orgID",
      "threadID",
      "contentID",
      "actorID",
      "receiverID",
      "requestWrapperID",
      "receiverParentID",
      "receiverParentType",
      "isAccepted",
      "isDeclined",
      "isClosedByActor",
      "isCompleted",
      "acceptedAt",
      "finishedAt",
      "endDate",
      "timestamp",
      "response",
      "string",
    )

  /**
   * This one String delegate serves all four required fields. The explicit null checks in fromJson
   * make those fields required, not this adapter.
   */
  private val stringAdapter =
    moshi.adapter<String>(String::class.java, emptySet(), "uid")
  private val nullableStringAdapter =
    moshi.adapter<String?>(String::class.java, emptySet(), "uuid")
  /**
   * javaObjectType asks for the boxed Boolean, so a JSON null is read as null instead of failing
   * as a primitive.
   */
  private val nullableBooleanAdapter =
    moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "isAccepted")

  override fun toString(): String = "GeneratedJsonAdapter(RequestItem)"

  /**
   * The locals start null so that, after the loop, null means the key never appeared. For example,
   * {"UID":"a","threadID":"t","contentID":"c","actorID":"x"} leaves every optional property null
   * and still succeeds.
   */
  override fun fromJson(reader: JsonReader): RequestItem {
    reader.beginObject()
    var uid: String? = null
    var uuid: String? = null
    var spaceId: String? = null
    var directSpaceId: String? = null
    var orgId: String? = null
    var threadId: String? = null
    var contentId: String? = null
    var actorId: String? = null
    var receiverId: String? = null
    var requestWrapperId: String? = null
    var receiverParentId: String? = null
    var receiverParentType: String? = null
    var isAccepted: Boolean? = null
    var isDeclined: Boolean? = null
    var isClosedByActor: Boolean? = null
    var isCompleted: Boolean? = null
    var acceptedAt: String? = null
    var finishedAt: String? = null
    var endDate: String? = null
    var timestamp: String? = null
    var response: String? = null
    var string: String? = null

    while (reader.hasNext()) {
      // Unknown keys map to -1 and are skipped. A key repeated in the object overwrites the
      // earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> {
          uid = stringAdapter.fromJson(reader)
          // An explicit JSON null for a required key fails here, inside the loop, with an
          // unexpected-null error instead of the missing-property error raised after the loop.
          if (uid == null) {
            throw Util.unexpectedNull("uid", "UID", reader)
          }
        }

        1 -> {
          uuid = nullableStringAdapter.fromJson(reader)
        }

        2 -> {
          spaceId = nullableStringAdapter.fromJson(reader)
        }

        3 -> {
          directSpaceId = nullableStringAdapter.fromJson(reader)
        }

        4 -> {
          orgId = nullableStringAdapter.fromJson(reader)
        }

        5 -> {
          threadId = stringAdapter.fromJson(reader)
          if (threadId == null) {
            throw Util.unexpectedNull("threadId", "threadID", reader)
          }
        }

        6 -> {
          contentId = stringAdapter.fromJson(reader)
          if (contentId == null) {
            throw Util.unexpectedNull("contentId", "contentID", reader)
          }
        }

        7 -> {
          actorId = stringAdapter.fromJson(reader)
          if (actorId == null) {
            throw Util.unexpectedNull("actorId", "actorID", reader)
          }
        }

        8 -> {
          receiverId = nullableStringAdapter.fromJson(reader)
        }

        9 -> {
          requestWrapperId = nullableStringAdapter.fromJson(reader)
        }

        10 -> {
          receiverParentId = nullableStringAdapter.fromJson(reader)
        }

        11 -> {
          receiverParentType = nullableStringAdapter.fromJson(reader)
        }

        12 -> {
          isAccepted = nullableBooleanAdapter.fromJson(reader)
        }

        13 -> {
          isDeclined = nullableBooleanAdapter.fromJson(reader)
        }

        14 -> {
          isClosedByActor = nullableBooleanAdapter.fromJson(reader)
        }

        15 -> {
          isCompleted = nullableBooleanAdapter.fromJson(reader)
        }

        16 -> {
          acceptedAt = nullableStringAdapter.fromJson(reader)
        }

        17 -> {
          finishedAt = nullableStringAdapter.fromJson(reader)
        }

        18 -> {
          endDate = nullableStringAdapter.fromJson(reader)
        }

        19 -> {
          timestamp = nullableStringAdapter.fromJson(reader)
        }

        20 -> {
          response = nullableStringAdapter.fromJson(reader)
        }

        21 -> {
          string = nullableStringAdapter.fromJson(reader)
        }

        -1 -> {
          // Both the name and its value must be consumed. Otherwise the reader stays on the
          // unrecognized entry and the next selectName misreads it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The required checks run after endObject, so key order in the input does not matter. For
    // example, actorID as the last key still satisfies its check.
    reader.endObject()

    if (uid == null) {
      throw Util.missingProperty("uid", "UID", reader)
    }
    if (threadId == null) {
      throw Util.missingProperty("threadId", "threadID", reader)
    }
    if (contentId == null) {
      throw Util.missingProperty("contentId", "contentID", reader)
    }
    if (actorId == null) {
      throw Util.missingProperty("actorId", "actorID", reader)
    }

    // Every required local has passed its null check above, so Kotlin smart-casts each one to a
    // non-null String here.
    return RequestItem(
      uid = uid,
      uuid = uuid,
      spaceId = spaceId,
      directSpaceId = directSpaceId,
      orgId = orgId,
      threadId = threadId,
      contentId = contentId,
      actorId = actorId,
      receiverId = receiverId,
      requestWrapperId = requestWrapperId,
      receiverParentId = receiverParentId,
      receiverParentType = receiverParentType,
      isAccepted = isAccepted,
      isDeclined = isDeclined,
      isClosedByActor = isClosedByActor,
      isCompleted = isCompleted,
      acceptedAt = acceptedAt,
      finishedAt = finishedAt,
      endDate = endDate,
      timestamp = timestamp,
      response = response,
      string = string,
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: RequestItem?,
  ) {
    // A null top-level value is rejected instead of written. Callers that need to write null must
    // wrap this adapter with nullSafe().
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    // All 22 keys are written in options order. For null optional values, the writer's
    // serializeNulls setting decides whether the key appears at all.
    writer.beginObject()
    writer.name("UID")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("uuid")
    nullableStringAdapter.toJson(writer, value_.uuid)
    writer.name("spaceID")
    nullableStringAdapter.toJson(writer, value_.spaceId)
    writer.name("directSpaceID")
    nullableStringAdapter.toJson(writer, value_.directSpaceId)
    writer.name("orgID")
    nullableStringAdapter.toJson(writer, value_.orgId)
    writer.name("threadID")
    stringAdapter.toJson(writer, value_.threadId)
    writer.name("contentID")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("actorID")
    stringAdapter.toJson(writer, value_.actorId)
    writer.name("receiverID")
    nullableStringAdapter.toJson(writer, value_.receiverId)
    writer.name("requestWrapperID")
    nullableStringAdapter.toJson(writer, value_.requestWrapperId)
    writer.name("receiverParentID")
    nullableStringAdapter.toJson(writer, value_.receiverParentId)
    writer.name("receiverParentType")
    nullableStringAdapter.toJson(writer, value_.receiverParentType)
    writer.name("isAccepted")
    nullableBooleanAdapter.toJson(writer, value_.isAccepted)
    writer.name("isDeclined")
    nullableBooleanAdapter.toJson(writer, value_.isDeclined)
    writer.name("isClosedByActor")
    nullableBooleanAdapter.toJson(writer, value_.isClosedByActor)
    writer.name("isCompleted")
    nullableBooleanAdapter.toJson(writer, value_.isCompleted)
    writer.name("acceptedAt")
    nullableStringAdapter.toJson(writer, value_.acceptedAt)
    writer.name("finishedAt")
    nullableStringAdapter.toJson(writer, value_.finishedAt)
    writer.name("endDate")
    nullableStringAdapter.toJson(writer, value_.endDate)
    writer.name("timestamp")
    nullableStringAdapter.toJson(writer, value_.timestamp)
    writer.name("response")
    nullableStringAdapter.toJson(writer, value_.response)
    writer.name("string")
    nullableStringAdapter.toJson(writer, value_.string)
    writer.endObject()
  }
}
