/*
 * Converts NotificationsCounts to and from JSON with Moshi, reading and writing four integer
 * counts by name. fromJson walks the object, clears one bit of a mask for each property it finds,
 * then uses the primary constructor when all four were present. Otherwise it reflects the
 * constructor that takes the mask, so absent properties get their declared defaults. That
 * constructor is cached in a volatile field shared across calls. toJson always writes all four
 * fields in a fixed order and rejects a null value.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class NotificationsCountsJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationsCounts>() {
    /**
     * The index of each name must match the branch numbers and mask bits in fromJson, so
     * reordering here needs matching changes there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("unseenLikesCount", "unseenNonLikesCount", "unseenActivityCount", "badgeCount")

    /**
     * One Int adapter serves all four properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "unseenLikesCount")

    @Volatile
    private var constructorRef: Constructor<NotificationsCounts>? = null

    override fun toString(): String {
        return StringBuilder(41).append("GeneratedJsonAdapter(").append("NotificationsCounts").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): NotificationsCounts {
        // Starting at 0 rather than null gives the mask constructor a placeholder for absent
        // properties, which it replaces with the declared default.
        var unseenLikesCount: Int? = 0
        var unseenNonLikesCount: Int? = 0
        var unseenActivityCount: Int? = 0
        var badgeCount: Int? = 0
        // A cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
            while (reader.hasNext()) {
        // A name that is present with a null value throws through unexpectedNull rather than
        // falling back to a default.
        when (reader.selectName(options)) {
            0 -> {
                unseenLikesCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("unseenLikesCount", "unseenLikesCount", reader)
                // The four branches clear bits 1, 2, 4 and 8 in turn.
                mask0 = mask0 and 1.inv()
            }
            1 -> {
                unseenNonLikesCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("unseenNonLikesCount", "unseenNonLikesCount", reader)
                mask0 = mask0 and 2.inv()
            }
            2 -> {
                unseenActivityCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("unseenActivityCount", "unseenActivityCount", reader)
                mask0 = mask0 and 4.inv()
            }
            3 -> {
                badgeCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("badgeCount", "badgeCount", reader)
                mask0 = mask0 and 8.inv()
            }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
        }
    }
        reader.endObject()
        // With all four present, -1 and not 15 gives -16; with only badgeCount absent the mask
        // stays -8, since bit 8 is still set.
        if (mask0 == -16) {
            // Every property was present, so the primary constructor can be used
            return NotificationsCounts(
                unseenLikesCount = unseenLikesCount as Int,
                unseenNonLikesCount = unseenNonLikesCount as Int,
                unseenActivityCount = unseenActivityCount as Int,
                badgeCount = badgeCount as Int
            )
        }
        // Missing properties take their default values through the synthetic constructor
        val localConstructor: Constructor<NotificationsCounts> = this.constructorRef
            ?: NotificationsCounts::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments follow the looked-up signature: four counts, then the mask as the fifth
        // Int, then null for the marker parameter.
        return localConstructor.newInstance(
            unseenLikesCount,
            unseenNonLikesCount,
            unseenActivityCount,
            badgeCount,
            mask0,
            null
        )
    }

    /**
     * Callers that must write null have to wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: NotificationsCounts?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("unseenLikesCount")
        intAdapter.toJson(writer, value.unseenLikesCount)
        writer.name("unseenNonLikesCount")
        intAdapter.toJson(writer, value.unseenNonLikesCount)
        writer.name("unseenActivityCount")
        intAdapter.toJson(writer, value.unseenActivityCount)
        writer.name("badgeCount")
        intAdapter.toJson(writer, value.badgeCount)
        writer.endObject()
    }
}
