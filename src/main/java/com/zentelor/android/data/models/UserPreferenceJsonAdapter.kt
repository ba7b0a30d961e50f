/*
 * Converts a JSON object with the keys preferenceName and preferenceValue into a UserPreference<T>
 * and back. The name goes through Moshi's adapter for UserPreferenceName, and the value goes
 * through the adapter resolved for the single type argument passed in at construction. Reading
 * skips unknown keys and builds the result only after the object is closed. Writing always emits
 * both keys in the same fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class UserPreferenceJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>,
) : JsonAdapter<UserPreference<T>>() {
    init {
        // This init block comes before the property initializers, so a wrong count fails here with
        // a clear message before types[0] is read below. For example,
        // UserPreference<FrecencyCache> passes [FrecencyCache].
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
                "but received ${types.size}"
        }
    }

    /**
     * Positions in this list are the indices that selectName returns in fromJson: 0 is the name
     * and 1 is the value.
     */
    private val options = JsonReader.Options.of(
        "preferenceName",
        "preferenceValue",
    )

    private val userPreferenceNameAdapter: JsonAdapter<UserPreferenceName> = moshi.adapter(
        UserPreferenceName::class.java,
        emptySet(),
        "preferenceName",
    )

    /**
     * The value adapter is chosen from types[0], so one adapter class serves every value type.
     */
    private val tNullableAnyAdapter: JsonAdapter<T> = moshi.adapter(
        types[0],
        emptySet(),
        "preferenceValue",
    )

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UserPreference").append(')')
    }

    override fun fromJson(reader: JsonReader): UserPreference<T> {
        reader.beginObject()
        var preferenceName: UserPreferenceName? = null
        var preferenceValue: T? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for a key that is not in options and leaves the name
                    // unread, so both the name and its value must be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for preferenceName throws. If a key repeats, the last value
                // wins.
                0 -> preferenceName = userPreferenceNameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("preferenceName", "preferenceName", reader)
                // Unlike preferenceName, an explicit JSON null here is stored without throwing.
                1 -> preferenceValue = tNullableAnyAdapter.fromJson(reader)
                else -> {}
            }
        }
        reader.endObject()
        // preferenceName is required and a missing preferenceValue is read as null. A missing
        // preferenceName throws only after the whole object has been consumed.
        return UserPreference<T>(
            preferenceName = preferenceName ?: throw Util.missingProperty("preferenceName", "preferenceName",
                reader),
            preferenceValue = preferenceValue as T,
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserPreference<T>?) {
        // This adapter rejects a top-level null object rather than writing JSON null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("preferenceName")
        userPreferenceNameAdapter.toJson(writer, value_.preferenceName)
        writer.name("preferenceValue")
        tNullableAnyAdapter.toJson(writer, value_.preferenceValue)
        writer.endObject()
    }
}
