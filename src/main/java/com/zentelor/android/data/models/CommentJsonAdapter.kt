/*
 * Reads and writes a Comment as a JSON object with fourteen keys, using Moshi adapters resolved
 * once per instance for each field type. Reading matches each key against a fixed option table,
 * keeps the last value seen per key and skips unknown keys. It builds the Comment only after the
 * whole object is consumed, throwing when a required value is null or absent. Writing emits every
 * key in the same fixed order. JSON names differ from property names for document, actorID,
 * createdAt and parentID.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("CAST_NEVER_SUCCEEDS", "DEPRECATION", "JoinDeclarationAndAssignment")
internal class CommentJsonAdapter(moshi: Moshi): JsonAdapter<Comment>() {
  /**
   * selectName returns the position in this list, so the order here must match the numbered
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "uid",
      "attachments",
      "contentType",
      "plaintext",
      "numComments",
      "replies",
      "reactions",
      "numReactions",
      "answer",
      "document",
      "actorID",
      "createdAt",
      "parentID",
      "parentType")
  /**
   * The same String adapter serves the required fields; non-null is enforced by the explicit
   * throws in fromJson, not by the adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uid")
  private val listOfAttachmentAdapter: JsonAdapter<List<Attachment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Attachment::class.java), emptySet(),
      "attachments")
  private val contentTypeAdapter: JsonAdapter<ContentType> = moshi.adapter(ContentType::class.java,
      emptySet(), "contentType")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "plaintext")
  /**
   * The boxed Integer type lets a JSON null come back as a Kotlin null for the two count fields.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "numComments")
  /**
   * Replies are read through whatever adapter Moshi resolves for Comment, so nested replies are
   * parsed recursively.
   */
  private val nullableListOfCommentAdapter: JsonAdapter<List<Comment>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Comment::class.java), emptySet(),
      "replies")
  private val nullableListOfReactionAdapter: JsonAdapter<List<Reaction>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Reaction::class.java), emptySet(),
      "reactions")
  private val nullableAnswerAdapter: JsonAdapter<Answer?> = moshi.adapter(Answer::class.java,
      emptySet(), "answer")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Comment").append(')')
   }

  override fun fromJson(reader: JsonReader): Comment {
    // Each local stays null until its key is seen, which is how the final step tells absent keys
    // apart from present ones.
    var uid: String? = null
    var attachments: List<Attachment>? = null
    var contentType: ContentType? = null
    var plaintext: String? = null
    var numComments: Int? = null
    var replies: List<Comment>? = null
    var reactions: List<Reaction>? = null
    var numReactions: Int? = null
    var answer: Answer? = null
    var rawDocument: String? = null
    var actorId: String? = null
    var createdTimestamp: String? = null
    var parentId: String? = null
    var parentType: ContentType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field throws at once, naming both the Kotlin
        // property and the JSON key.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        1 -> attachments = listOfAttachmentAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attachments", "attachments", reader)
        2 -> contentType = contentTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contentType", "contentType", reader)
        // Optional fields accept both an explicit null and an absent key, and both end up as null.
        3 -> plaintext = nullableStringAdapter.fromJson(reader)
        4 -> numComments = nullableIntAdapter.fromJson(reader)
        5 -> replies = nullableListOfCommentAdapter.fromJson(reader)
        6 -> reactions = nullableListOfReactionAdapter.fromJson(reader)
        7 -> numReactions = nullableIntAdapter.fromJson(reader)
        8 -> answer = nullableAnswerAdapter.fromJson(reader)
        9 -> rawDocument = nullableStringAdapter.fromJson(reader)
        // The JSON key actorID feeds the property actorId, and the error message names both
        // spellings.
        10 -> actorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actorId",
            "actorID", reader)
        11 -> createdTimestamp = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("createdTimestamp", "createdAt", reader)
        12 -> parentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentId",
            "parentID", reader)
        13 -> parentType = contentTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("parentType", "parentType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    // Consuming the closing brace before construction means a missing required key is reported
    // only after the whole object is read.
    reader.endObject()
    // A key that appears twice keeps its last value; any required key never seen throws
    // missingProperty here.
    return Comment(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        attachments = attachments ?: throw Util.missingProperty("attachments", "attachments",
            reader),
        contentType = contentType ?: throw Util.missingProperty("contentType", "contentType",
            reader),
        plaintext = plaintext,
        numComments = numComments,
        replies = replies,
        reactions = reactions,
        numReactions = numReactions,
        answer = answer,
        rawDocument = rawDocument,
        actorId = actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
        createdTimestamp = createdTimestamp ?: throw Util.missingProperty("createdTimestamp",
            "createdAt", reader),
        parentId = parentId ?: throw Util.missingProperty("parentId", "parentID", reader),
        parentType = parentType ?: throw Util.missingProperty("parentType", "parentType", reader)
    )
  }

  /**
   * Whether null optional fields appear in the output depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value: Comment?) {
    // A null Comment is rejected instead of being written as a JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("attachments")
    listOfAttachmentAdapter.toJson(writer, value.attachments)
    writer.name("contentType")
    contentTypeAdapter.toJson(writer, value.contentType)
    writer.name("plaintext")
    nullableStringAdapter.toJson(writer, value.plaintext)
    writer.name("numComments")
    nullableIntAdapter.toJson(writer, value.numComments)
    writer.name("replies")
    nullableListOfCommentAdapter.toJson(writer, value.replies)
    writer.name("reactions")
    nullableListOfReactionAdapter.toJson(writer, value.reactions)
    writer.name("numReactions")
    nullableIntAdapter.toJson(writer, value.numReactions)
    writer.name("answer")
    nullableAnswerAdapter.toJson(writer, value.answer)
    // Written under the key document, the same key fromJson reads, so rawDocument survives a round
    // trip.
    writer.name("document")
    nullableStringAdapter.toJson(writer, value.rawDocument)
    writer.name("actorID")
    stringAdapter.toJson(writer, value.actorId)
    writer.name("createdAt")
    // Only the raw timestamp string is written, and createdTimeMs is parsed from it again whenever
    // a Comment is built.
    stringAdapter.toJson(writer, value.createdTimestamp)
    writer.name("parentID")
    stringAdapter.toJson(writer, value.parentId)
    writer.name("parentType")
    contentTypeAdapter.toJson(writer, value.parentType)
    writer.endObject()
  }
}
