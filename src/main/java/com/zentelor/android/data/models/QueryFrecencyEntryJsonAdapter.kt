/*
 * Converts QueryFrecencyEntry objects to and from JSON objects with the keys visitCounter,
 * lastVisitedDates and reduced, using Moshi. fromJson matches each key by its position in options,
 * reads the value with the adapter for its type, and records in a bit mask which constructor
 * arguments it saw. When both constructor arguments are present it calls the constructor directly;
 * otherwise it calls a defaults-aware constructor found by reflection, which is cached after the
 * first lookup. The reduced flag is not a constructor argument, so it is set on the built object
 * afterwards. toJson always writes all three keys.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@Suppress("UNUSED_PARAMETER", "unused")
class QueryFrecencyEntryJsonAdapter(
	moshi: Moshi
) : JsonAdapter<QueryFrecencyEntry>() {
	/**
	 * The index order here must match the branches in fromJson: 0 is visitCounter, 1 is
	 * lastVisitedDates and 2 is reduced.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("visitCounter",
			"lastVisitedDates", "reduced")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
			"count")

	private val mutableListOfDateAdapter: JsonAdapter<MutableList<Date>> =
			moshi.adapter(Types.newParameterizedType(List::class.java, Date::class.java),
			emptySet(), "visits")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
			emptySet(), "reduced")

	/**
	 * Volatile so that a constructor cached by one thread is seen by others; two threads may still
	 * both do the first lookup.
	 */
	@Volatile
	private var constructorRef: Constructor<QueryFrecencyEntry>? = null

	override fun toString(): String = buildString(40) {
			append("GeneratedJsonAdapter(").append("QueryFrecencyEntry").append(')') }

	override fun fromJson(reader: JsonReader): QueryFrecencyEntry {
		// Starts at 0 rather than null because, when visitCounter is absent, it is passed to a
		// primitive int parameter in the reflective call.
		var count: Int? = 0
		var visits: MutableList<Date>? = null
		var reduced: Boolean? = null
		// Each cleared bit marks a constructor parameter that was read; set bits take their defaults.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					count = intAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("count", "visitCounter", reader)
					mask0 = mask0 and 1.inv()
				}
				1 -> {
					visits = mutableListOfDateAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("visits", "lastVisitedDates", reader)
					mask0 = mask0 and 2.inv()
				}
				2 -> reduced = booleanAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("reduced", "reduced", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result: QueryFrecencyEntry
		// Clearing bits 0 and 1 leaves -4. If only visitCounter was read, the mask is -2, so the
		// reflective path is taken and visits gets its default.
		if (mask0 == -4) {
			result = QueryFrecencyEntry(
					count = count as Int,
					visits = visits as MutableList<Date>
					)
		} else {
			val localConstructor: Constructor<QueryFrecencyEntry> = this.constructorRef ?:
					QueryFrecencyEntry::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
					MutableList::class.java, Int::class.javaPrimitiveType,
					Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// The trailing null fills the marker parameter that picks out this constructor.
			result = localConstructor.newInstance(count, visits, mask0, null)
		}
		return result
			.apply {
				// Keeps the object's own default value when the key was absent.
				this.reduced = reduced ?: this.reduced
			}
	}

	override fun toJson(writer: JsonWriter, value: QueryFrecencyEntry?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("visitCounter")
		intAdapter.toJson(writer, value.count)
		writer.name("lastVisitedDates")
		mutableListOfDateAdapter.toJson(writer, value.visits)
		writer.name("reduced")
		booleanAdapter.toJson(writer, value.reduced)
		writer.endObject()
	}
}
