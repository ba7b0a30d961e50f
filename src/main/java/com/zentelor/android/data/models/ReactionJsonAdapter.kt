/*
 * Reads and writes Reaction objects as JSON through Moshi, mapping each property to the key in its
 * @Json annotation. fromJson walks the object once, matches keys by their index in options and
 * stores each string in a local. After the object closes it builds the Reaction, failing if any
 * key was missing. toJson writes all six keys in a fixed order, and every field shares one String
 * adapter from the supplied Moshi instance.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNUSED_PARAMETER", "unused")
class ReactionJsonAdapter(
	moshi: Moshi
) : JsonAdapter<Reaction>() {
	/**
	 * These positions are the indexes tested in fromJson, so adding or reordering keys means
	 * changing both.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "uuid", "userID",
			"threadID", "contentID", "emojiCode")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
			emptySet(), "createdAt")

	override fun toString(): String = buildString(30) {
			append("GeneratedJsonAdapter(").append("Reaction").append(')') }

	override fun fromJson(reader: JsonReader): Reaction {
		var createdAt: String? = null
		var uid: String? = null
		var userId: String? = null
		var threadId: String? = null
		var contentId: String? = null
		var emojiCode: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// An explicit JSON null is rejected at once, while a repeated key just overwrites
				// the earlier value.
				0 -> createdAt = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("createdAt", "timestamp", reader)
				1 -> uid = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("uid", "uuid", reader)
				2 -> userId = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("userId", "userID", reader)
				3 -> threadId = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("threadId", "threadID", reader)
				4 -> contentId = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("contentId", "contentID", reader)
				5 -> emojiCode = stringAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("emojiCode", "emojiCode", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A key that never appeared leaves its local null, which throws here and names both the
		// property and its JSON key.
		return Reaction(
				createdAt = createdAt ?: throw Util.missingProperty("createdAt", "timestamp",
						reader),
				uid = uid ?: throw Util.missingProperty("uid", "uuid", reader),
				userId = userId ?: throw Util.missingProperty("userId", "userID", reader),
				threadId = threadId ?: throw Util.missingProperty("threadId", "threadID", reader),
				contentId = contentId ?: throw Util.missingProperty("contentId", "contentID",
						reader),
				emojiCode = emojiCode ?: throw Util.missingProperty("emojiCode", "emojiCode",
						reader)
				)
	}

	override fun toJson(writer: JsonWriter, value: Reaction?) {
		// Null is refused here; callers that need to write null values must wrap the adapter with
		// nullSafe().
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("timestamp")
		stringAdapter.toJson(writer, value.createdAt)
		writer.name("uuid")
		stringAdapter.toJson(writer, value.uid)
		writer.name("userID")
		stringAdapter.toJson(writer, value.userId)
		writer.name("threadID")
		stringAdapter.toJson(writer, value.threadId)
		writer.name("contentID")
		stringAdapter.toJson(writer, value.contentId)
		writer.name("emojiCode")
		stringAdapter.toJson(writer, value.emojiCode)
		writer.endObject()
	}
}
