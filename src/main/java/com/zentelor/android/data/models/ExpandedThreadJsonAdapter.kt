/*
 * Converts ExpandedThread values to and from JSON through Moshi, mapping 31 wire names onto
 * constructor arguments. The options table fixes the index that each name is matched to, and the
 * numbered branches in fromJson must follow that exact order. One delegate adapter per field type
 * is built from the Moshi instance at construction and shared by reading and writing. Reading
 * fills nullable locals, then builds the object and fails on a required value that is missing or
 * null. Writing emits every property in a fixed order under the same wire names.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ExpandedThreadJsonAdapter(moshi: Moshi): JsonAdapter<ExpandedThread>() {

	/**
	 * A name's position in this list is the index selectName returns, so inserting or reordering a
	 * name shifts every branch number in fromJson. These are wire names, not property names: for
	 * example "createdAt" fills createdTimestamp and "unread_notifications" fills
	 * userIdToHasViewedMap.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("uid", "attachments", "comments",
			"content", "isRead", "reactions", "numReactions",
			"numAnswers", "numComments", "title", "parentType",
			"fields", "drafts", "isFullyExpanded", "invitations",
			"groupID", "actorID", "createdAt", "contentType",
			"parentID", "plaintext", "seenStatesByUserID", "unread_notifications",
			"participantIDs", "audienceIDs", "externalAudienceIDs", "orgID",
			"document", "updateContext", "followUpsByUserIDByContentID", "requestItemsByContentID")
	/**
	 * Shared by every required string field (uid, title, groupID, actorID, createdAt, contentType,
	 * parentID); the non-null Kotlin type holds only because each call site adds its own ?: throw
	 * check.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uid")
	private val listOfAttachmentAdapter: JsonAdapter<List<Attachment>> = moshi.adapter(Types.newParameterizedType(List::class.java, Attachment::class.java), emptySet(), "attachments")
	private val nullableListOfCommentAdapter: JsonAdapter<List<Comment>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Comment::class.java), emptySet(), "comments")
	/**
	 * Built from the same String class as stringAdapter; only the declared Kotlin type differs, so
	 * null is accepted for content, plaintext, orgID and document.
	 */
	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "content")
	/**
	 * javaObjectType yields java.lang.Boolean, which can hold null, whereas booleanAdapter below
	 * uses the primitive class for the required isFullyExpanded flag.
	 */
	private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isRead")
	private val nullableListOfReactionAdapter: JsonAdapter<List<Reaction>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Reaction::class.java), emptySet(), "reactions")
	/**
	 * Boxed Int so numReactions and numAnswers may be null; intAdapter below uses the primitive
	 * class because numComments is required.
	 */
	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "numReactions")
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "numComments")
	private val contentTypeAdapter: JsonAdapter<ContentType> = moshi.adapter(ContentType::class.java, emptySet(), "parentType")
	private val listOfThreadFieldAdapter: JsonAdapter<List<ThreadField>> = moshi.adapter(Types.newParameterizedType(List::class.java, ThreadField::class.java), emptySet(), "fields")
	private val nullableListOfContentDraftAdapter: JsonAdapter<List<ContentDraft>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ContentDraft::class.java), emptySet(), "drafts")
	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isFullyExpanded")
	private val nullableListOfInvitationAdapter: JsonAdapter<List<Invitation>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Invitation::class.java), emptySet(), "invitations")
	private val nullableMapOfStringParticipantSeenStateAdapter: JsonAdapter<Map<String, ParticipantSeenState>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, ParticipantSeenState::class.java), emptySet(), "seenStatesByUserId")
	private val nullableMapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType), emptySet(), "userIdToHasViewedMap")
	/**
	 * Reused for participantIDs, audienceIDs and externalAudienceIDs, which all read as arrays of
	 * strings.
	 */
	private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "participantIds")
	private val nullableUpdateContextAdapter: JsonAdapter<UpdateContext?> = moshi.adapter(UpdateContext::class.java, emptySet(), "rawUpdateContext")
	/**
	 * Nested parameterized type: a JSON object whose values are themselves objects mapping string
	 * keys to FollowUp.
	 */
	private val nullableMapOfStringMapOfStringFollowUpAdapter: JsonAdapter<Map<String, Map<String, FollowUp>>?> = moshi.adapter(Types.newParameterizedType(
		Map::class.java,
		String::class.java,
		Types.newParameterizedType(Map::class.java, String::class.java, FollowUp::class.java)
	), emptySet(), "followUpsByUserIdByContentId")
	/**
	 * A JSON object whose values are arrays of RequestItem.
	 */
	private val nullableMapOfStringListOfRequestItemAdapter: JsonAdapter<Map<String, List<RequestItem>>?> = moshi.adapter(Types.newParameterizedType(
		Map::class.java,
		String::class.java,
		Types.newParameterizedType(List::class.java, RequestItem::class.java)
	), emptySet(), "requestItemsByContentId")

	/**
	 * The capacity 36 matches the result exactly: "GeneratedJsonAdapter(" is 21 characters,
	 * "ExpandedThread" 14 and ")" 1.
	 */
	override fun toString(): String = buildString(36) {
		append("GeneratedJsonAdapter(").append("ExpandedThread").append(')')
	}

	/**
	 * Reads exactly one JSON object, so the reader must sit at its opening brace. Each local stays
	 * null until its key is seen, so after the loop null means the key was absent or, for optional
	 * fields, explicitly null; the two cases cannot be told apart.
	 */
	override fun fromJson(reader: JsonReader): ExpandedThread {
		reader.beginObject()
		var uid: String? = null
		var attachments: List<Attachment>? = null
		var comments: List<Comment>? = null
		var content: String? = null
		var isRead: Boolean? = null
		var reactions: List<Reaction>? = null
		var numReactions: Int? = null
		var numAnswers: Int? = null
		var numComments: Int? = null
		var title: String? = null
		var parentType: ContentType? = null
		var fields: List<ThreadField>? = null
		var drafts: List<ContentDraft>? = null
		var isFullyExpanded: Boolean? = null
		var invitations: List<Invitation>? = null
		var groupId: String? = null
		var actorId: String? = null
		var createdTimestamp: String? = null
		var contentType: String? = null
		var parentId: String? = null
		var plainText: String? = null
		var seenStatesByUserId: Map<String, ParticipantSeenState>? = null
		var userIdToHasViewedMap: Map<String, Boolean>? = null
		var participantIds: List<String>? = null
		var audienceIds: List<String>? = null
		var externalAudienceIds: List<String>? = null
		var orgId: String? = null
		var rawDocument: String? = null
		var rawUpdateContext: UpdateContext? = null
		var followUpsByUserIdByContentId: Map<String, Map<String, FollowUp>>? = null
		var requestItemsByContentId: Map<String, List<RequestItem>>? = null
		// Values are assigned, not merged, so if a key repeats, its last occurrence wins.
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					// Both name and value are skipped for an unknown key; without skipValue, the
					// next selectName would land on a value instead of a name and fail.
					reader.skipName()
					reader.skipValue()
				    }
				0 -> {
					// A JSON null for a required key fails right here, naming both the property
					// and the JSON key; a key that is absent altogether is caught only when the
					// object is built.
					uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
				    }
				
				1 -> {
					attachments = listOfAttachmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attachments", "attachments", reader)
				    }
				
				2 -> {
					comments = nullableListOfCommentAdapter.fromJson(reader)
				    }
				
				3 -> {
					content = nullableStringAdapter.fromJson(reader)
				    }
				
				4 -> {
					isRead = nullableBooleanAdapter.fromJson(reader)
				    }
				
				5 -> {
					reactions = nullableListOfReactionAdapter.fromJson(reader)
				    }
				
				6 -> {
					numReactions = nullableIntAdapter.fromJson(reader)
				    }
				7 -> {
					numAnswers = nullableIntAdapter.fromJson(reader)
				    }
				8 -> {
					// Unlike numReactions and numAnswers, numComments is required, so null or
					// absence throws.
					numComments = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numComments", "numComments", reader)
				    }
				
				9 -> {
					title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
				    }
				
				10 -> {
					parentType = contentTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentType", "parentType", reader)
				    }
				
				11 -> {
					fields = listOfThreadFieldAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fields", "fields", reader)
				    }
				
				12 -> {
					drafts = nullableListOfContentDraftAdapter.fromJson(reader)
				    }
				
				13 -> {
					isFullyExpanded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFullyExpanded",
						"isFullyExpanded", reader)
				    }
				
				14 -> {
					invitations = nullableListOfInvitationAdapter.fromJson(reader)
				    }
				
				15 -> {
					// The property name and the wire name differ only in case ("groupId" versus
					// "groupID"); both are passed so the error shows each.
					groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId", "groupID", reader)
				    }
				
				16 -> {
					actorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actorId", "actorID", reader)
				    }
				
				17 -> {
					// The timestamp is kept as the raw string; no date parsing happens in this
					// adapter.
					createdTimestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTimestamp", "createdAt", reader)
				    }
				
				18 -> {
					contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "contentType", reader)
				    }
				
				19 -> {
					parentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentId", "parentID", reader)
				    }
				
				20 -> {
					plainText = nullableStringAdapter.fromJson(reader)
				    }
				
				21 -> {
					seenStatesByUserId = nullableMapOfStringParticipantSeenStateAdapter.fromJson(reader)
				    }
				
				22 -> {
					// The "unread_notifications" key fills userIdToHasViewedMap, whose name does
					// not match the key.
					userIdToHasViewedMap = nullableMapOfStringBooleanAdapter.fromJson(reader)
				    }
				
				23 -> {
					participantIds = nullableListOfStringAdapter.fromJson(reader)
				    }
				
				24 -> {
					audienceIds = nullableListOfStringAdapter.fromJson(reader)
				    }
				
				25 -> {
					externalAudienceIds = nullableListOfStringAdapter.fromJson(reader)
				    }
				
				26 -> {
					orgId = nullableStringAdapter.fromJson(reader)
				    }
				
				27 -> {
					// The "document" value is read as a plain string and stored as rawDocument
					// without further parsing.
					rawDocument = nullableStringAdapter.fromJson(reader)
				    }
				
				28 -> {
					rawUpdateContext = nullableUpdateContextAdapter.fromJson(reader)
				    }
				
				29 -> {
					followUpsByUserIdByContentId = nullableMapOfStringMapOfStringFollowUpAdapter.fromJson(reader)
				    }
				
				30 -> {
					requestItemsByContentId = nullableMapOfStringListOfRequestItemAdapter.fromJson(reader)
				    }
				        }
		}
		// Consumes the closing brace, so a caller reading an enclosing array or object continues
		// after this object.
		reader.endObject()

		// Required properties are checked in argument order, optional ones pass through as read
		return ExpandedThread(
			uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
			attachments = attachments ?: throw Util.missingProperty("attachments", "attachments", reader),
			comments = comments,
			content = content,
			isRead = isRead,
			reactions = reactions,
			numReactions = numReactions,
			numAnswers = numAnswers,
			numComments = numComments ?: throw Util.missingProperty("numComments", "numComments", reader),
			title = title ?: throw Util.missingProperty("title", "title", reader),
			parentType = parentType ?: throw Util.missingProperty("parentType", "parentType", reader),
			fields = fields ?: throw Util.missingProperty("fields", "fields", reader),
			drafts = drafts,
			isFullyExpanded = isFullyExpanded ?: throw Util.missingProperty("isFullyExpanded", "isFullyExpanded", reader),
			invitations = invitations,
			groupId = groupId ?: throw Util.missingProperty("groupId", "groupID", reader),
			actorId = actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
			createdTimestamp = createdTimestamp ?: throw Util.missingProperty("createdTimestamp", "createdAt", reader),
			contentType = contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
			parentId = parentId ?: throw Util.missingProperty("parentId", "parentID", reader),
			plainText = plainText,
			seenStatesByUserId = seenStatesByUserId,
			userIdToHasViewedMap = userIdToHasViewedMap,
			participantIds = participantIds,
			audienceIds = audienceIds,
			externalAudienceIds = externalAudienceIds,
			orgId = orgId,
			rawDocument = rawDocument,
			rawUpdateContext = rawUpdateContext,
			followUpsByUserIdByContentId = followUpsByUserIdByContentId,
			requestItemsByContentId = requestItemsByContentId
		)
	}

	/**
	 * Writes the same 31 wire names that options matches, so every key written here is recognized
	 * by fromJson.
	 */
	override fun toJson(writer: JsonWriter, value_: ExpandedThread?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		// Optional properties are still written with their name; for a null value the nullable
		// adapter calls nullValue, and whether the key then appears in the output depends on the
		// writer's serializeNulls setting.
		writer.beginObject()
		writer.name("uid")
		stringAdapter.toJson(writer, value_.uid)
		writer.name("attachments")
		listOfAttachmentAdapter.toJson(writer, value_.attachments)
		writer.name("comments")
		nullableListOfCommentAdapter.toJson(writer, value_.comments)
		writer.name("content")
		nullableStringAdapter.toJson(writer, value_.content)
		writer.name("isRead")
		nullableBooleanAdapter.toJson(writer, value_.isRead)
		writer.name("reactions")
		nullableListOfReactionAdapter.toJson(writer, value_.reactions)
		writer.name("numReactions")
		nullableIntAdapter.toJson(writer, value_.numReactions)
		writer.name("numAnswers")
		nullableIntAdapter.toJson(writer, value_.numAnswers)
		writer.name("numComments")
		// Counterpart of the required check on read: numComments is always written as a number.
		intAdapter.toJson(writer, value_.numComments)
		writer.name("title")
		stringAdapter.toJson(writer, value_.title)
		writer.name("parentType")
		contentTypeAdapter.toJson(writer, value_.parentType)
		writer.name("fields")
		listOfThreadFieldAdapter.toJson(writer, value_.fields)
		writer.name("drafts")
		nullableListOfContentDraftAdapter.toJson(writer, value_.drafts)
		writer.name("isFullyExpanded")
		booleanAdapter.toJson(writer, value_.isFullyExpanded)
		writer.name("invitations")
		nullableListOfInvitationAdapter.toJson(writer, value_.invitations)
		writer.name("groupID")
		stringAdapter.toJson(writer, value_.groupId)
		writer.name("actorID")
		stringAdapter.toJson(writer, value_.actorId)
		writer.name("createdAt")
		stringAdapter.toJson(writer, value_.createdTimestamp)
		writer.name("contentType")
		stringAdapter.toJson(writer, value_.contentType)
		writer.name("parentID")
		stringAdapter.toJson(writer, value_.parentId)
		writer.name("plaintext")
		nullableStringAdapter.toJson(writer, value_.plainText)
		writer.name("seenStatesByUserID")
		nullableMapOfStringParticipantSeenStateAdapter.toJson(writer, value_.seenStatesByUserId)
		writer.name("unread_notifications")
		// Written under "unread_notifications", mirroring branch 22 of fromJson.
		nullableMapOfStringBooleanAdapter.toJson(writer, value_.userIdToHasViewedMap)
		writer.name("participantIDs")
		nullableListOfStringAdapter.toJson(writer, value_.participantIds)
		writer.name("audienceIDs")
		nullableListOfStringAdapter.toJson(writer, value_.audienceIds)
		writer.name("externalAudienceIDs")
		nullableListOfStringAdapter.toJson(writer, value_.externalAudienceIds)
		writer.name("orgID")
		nullableStringAdapter.toJson(writer, value_.orgId)
		writer.name("document")
		nullableStringAdapter.toJson(writer, value_.rawDocument)
		writer.name("updateContext")
		nullableUpdateContextAdapter.toJson(writer, value_.rawUpdateContext)
		writer.name("followUpsByUserIDByContentID")
		// Writes an object of objects, the same nested shape the adapter built at construction
		// reads.
		nullableMapOfStringMapOfStringFollowUpAdapter.toJson(writer, value_.followUpsByUserIdByContentId)
		writer.name("requestItemsByContentID")
		nullableMapOfStringListOfRequestItemAdapter.toJson(writer, value_.requestItemsByContentId)
		// Closes the object opened by beginObject above; a property written after this line would
		// fall outside the object.
		writer.endObject()
	}
}
