/*
 * Converts Group objects to and from JSON objects for Moshi, mapping each of sixteen wire keys to
 * a Group property. Reading walks the object once, matching keys through the options table into
 * local variables, then builds a Group either directly or through a reflective defaults
 * constructor, depending on whether isArchived appeared. Writing emits the same keys in the same
 * order, so what is read and what is written stay in step. Each property type goes through its own
 * delegate adapter, fetched from the Moshi instance once at construction.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Group>() {
    /**
     * The index of each key here is what selectName returns and what the when branches in fromJson
     * switch on, so inserting or reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "name", "privacy",
	"description", "created_timestamp", "last_updated_timestamp", "orgID", "memberIDs",
	"pinnedThreadIDs", "guestIDs", "isPersonal", "invitations", "isArchived", "archivedByUserID",
	"archivalReason", "archivalLinkedSpaceID")

    /**
     * Used for the non-null String properties; a JSON null for any of them is rejected in fromJson
     * rather than stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
	"uid")

    private val nullableGroupPrivacyAdapter: JsonAdapter<GroupPrivacy?> =
	moshi.adapter(GroupPrivacy::class.java, emptySet(), "privacy")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
	emptySet(), "description")

    /**
     * Shared by memberIDs, pinnedThreadIDs and guestIDs, which are all List<String>? on Group.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
	moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
	"members")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
	moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPersonal")

    private val nullableListOfInvitationAdapter: JsonAdapter<List<Invitation>?> =
	moshi.adapter(Types.newParameterizedType(List::class.java, Invitation::class.java),
	emptySet(), "invitations")

    /**
     * Non-null counterpart of nullableBooleanAdapter, used only for isArchived, so a JSON null for
     * that key is rejected with unexpectedNull.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
	"isArchived")

    /**
     * Caches the defaults constructor after the first reflective lookup; volatile so other threads
     * see the stored reference. Two threads may both look it up before either stores it, and each
     * then stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Group>? = null

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Group").append(')')
    }

    override fun fromJson(reader: JsonReader): Group {
        // Starts as false only so the local holds a value; when isArchived is absent, the mask
        // tells the constructor to use its own default and this value is ignored.
        var isArchived: Boolean? = false
        // Bit mask passed to the defaults constructor, one bit per constructor parameter by
        // position, where a set bit means use that parameter's default. Starting at -1 sets every
        // bit.
        var mask0 = -1
        var uid: String? = null
        var name: String? = null
        var privacy: GroupPrivacy? = null
        var description: String? = null
        var createdTimestamp: String? = null
        var lastUpdatedTimestamp: String? = null
        var orgId: String? = null
        var members: List<String>? = null
        var pinnedThreadIds: List<String>? = null
        var guestIds: List<String>? = null
        var isPersonal: Boolean? = null
        var invitations: List<Invitation>? = null
        var archivedByUserID: String? = null
        var archivalReason: String? = null
        var archivalLinkedSpaceID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options give -1 and their values are skipped. A repeated key overwrites
            // the value read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required String throws here; an absent key is only
                // caught after endObject, through missingProperty.
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
		reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
		"name", reader)
                2 -> privacy = nullableGroupPrivacyAdapter.fromJson(reader)
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                4 -> createdTimestamp = stringAdapter.fromJson(reader) ?:
		throw Util.unexpectedNull("createdTimestamp", "created_timestamp", reader)
                5 -> lastUpdatedTimestamp = stringAdapter.fromJson(reader) ?:
		throw Util.unexpectedNull("lastUpdatedTimestamp", "last_updated_timestamp", reader)
                6 -> orgId = nullableStringAdapter.fromJson(reader)
                7 -> members = nullableListOfStringAdapter.fromJson(reader)
                8 -> pinnedThreadIds = nullableListOfStringAdapter.fromJson(reader)
                9 -> guestIds = nullableListOfStringAdapter.fromJson(reader)
                10 -> isPersonal = nullableBooleanAdapter.fromJson(reader)
                11 -> invitations = nullableListOfInvitationAdapter.fromJson(reader)
                12 -> {
                    isArchived = booleanAdapter.fromJson(reader) ?:
		    throw Util.unexpectedNull("isArchived", "isArchived", reader)
                    // Clears bit 12, the position of isArchived among the constructor parameters
                    // (uid is 0), so the constructor takes the parsed value. Example: -1 and
                    // 0xffffefff gives 0xffffefff.
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> archivedByUserID = nullableStringAdapter.fromJson(reader)
                14 -> archivalReason = nullableStringAdapter.fromJson(reader)
                15 -> archivalLinkedSpaceID = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The mask equals 0xffffefff exactly when isArchived was read, since bit 12 is the only
        // bit ever cleared; no default is then needed and the plain constructor is enough.
        if (mask0 == 0xffffefff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Group(
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                privacy = privacy,
                description = description,
                createdTimestamp = createdTimestamp ?: throw Util.missingProperty("createdTimestamp", "created_timestamp", reader),
                lastUpdatedTimestamp = lastUpdatedTimestamp ?: throw Util.missingProperty("lastUpdatedTimestamp", "last_updated_timestamp", reader),
                orgId = orgId,
                members = members,
                pinnedThreadIds = pinnedThreadIds,
                guestIds = guestIds,
                isPersonal = isPersonal,
                invitations = invitations,
                isArchived = isArchived as Boolean,
                archivedByUserID = archivedByUserID,
                archivalReason = archivalReason,
                archivalLinkedSpaceID = archivalLinkedSpaceID
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
		Group::class.java.getDeclaredConstructor(String::class.java, String::class.java,
		GroupPrivacy::class.java, String::class.java, String::class.java, String::class.java,
		String::class.java, List::class.java, List::class.java, List::class.java,
		Boolean::class.javaObjectType, List::class.java, Boolean::class.javaPrimitiveType,
		String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
		Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The parameter types in the lookup above must match Group's property order and types,
            // followed by Int and the marker class; a mismatch fails with NoSuchMethodException on
            // first use. The arguments follow the same order, then mask0 tells the constructor
            // which defaults to apply, then null fills the marker slot. With isArchived absent,
            // mask0 is still -1, so the constructor supplies the default for isArchived.
            return localConstructor.newInstance(
                uid ?: throw Util.missingProperty("uid", "uid", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                privacy,
                description,
                createdTimestamp ?: throw Util.missingProperty("createdTimestamp",
		"created_timestamp", reader),
                lastUpdatedTimestamp ?: throw Util.missingProperty("lastUpdatedTimestamp",
		"last_updated_timestamp", reader),
                orgId,
                members,
                pinnedThreadIds,
                guestIds,
                isPersonal,
                invitations,
                isArchived,
                archivedByUserID,
                archivalReason,
                archivalLinkedSpaceID,
                mask0,
                null
            )
        }
    }

    /**
     * A null group throws instead of being written as JSON null; callers who need null support
     * wrap this adapter with nullSafe(), as the message says.
     */
    override fun toJson(writer: JsonWriter, group: Group?) {
        if (group == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written on each call, in the same order as the options table; for null
        // values, whether the key appears in the output depends on the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, group.uid)
        writer.name("name")
        stringAdapter.toJson(writer, group.name)
        writer.name("privacy")
        nullableGroupPrivacyAdapter.toJson(writer, group.privacy)
        writer.name("description")
        nullableStringAdapter.toJson(writer, group.description)
        writer.name("created_timestamp")
        stringAdapter.toJson(writer, group.createdTimestamp)
        writer.name("last_updated_timestamp")
        stringAdapter.toJson(writer, group.lastUpdatedTimestamp)
        writer.name("orgID")
        nullableStringAdapter.toJson(writer, group.orgId)
        writer.name("memberIDs")
        nullableListOfStringAdapter.toJson(writer, group.members)
        writer.name("pinnedThreadIDs")
        nullableListOfStringAdapter.toJson(writer, group.pinnedThreadIds)
        writer.name("guestIDs")
        nullableListOfStringAdapter.toJson(writer, group.guestIds)
        writer.name("isPersonal")
        nullableBooleanAdapter.toJson(writer, group.isPersonal)
        writer.name("invitations")
        nullableListOfInvitationAdapter.toJson(writer, group.invitations)
        writer.name("isArchived")
        booleanAdapter.toJson(writer, group.isArchived)
        writer.name("archivedByUserID")
        nullableStringAdapter.toJson(writer, group.archivedByUserID)
        writer.name("archivalReason")
        nullableStringAdapter.toJson(writer, group.archivalReason)
        writer.name("archivalLinkedSpaceID")
        nullableStringAdapter.toJson(writer, group.archivalLinkedSpaceID)
        writer.endObject()
    }
}
