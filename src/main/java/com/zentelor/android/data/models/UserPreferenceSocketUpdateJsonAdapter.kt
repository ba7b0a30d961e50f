/*
 * Reads and writes UserPreferenceSocketUpdate as a JSON object with one required key,
 * userPreference, and hands its contents to Moshi's adapter for UserPreferences. fromJson loops
 * over the object's keys, discards any it does not recognise, and creates the update only after
 * endObject. toJson writes that single key and its delegated value.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserPreferenceSocketUpdateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserPreferenceSocketUpdate>() {
    /**
     * Index 0 from selectName stands for userPreference; any other key yields -1.
     */
    private val options = JsonReader.Options.of("userPreference")

    private val userPreferencesAdapter = moshi.adapter<UserPreferences>(
        UserPreferences::class.java,
        emptySet(),
        "userPreference",
    )

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("UserPreferenceSocketUpdate").append(')')
    }

    override fun fromJson(reader: JsonReader): UserPreferenceSocketUpdate {
        reader.beginObject()
        var userPreference: UserPreferences? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys such as extra event metadata are consumed here, so the loop can
                    // go on to the next key.
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull. If the key appears twice, the later
                // value replaces the earlier one.
                0 -> userPreference = userPreferencesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userPreference", "userPreference", reader)
                else -> {}
            }
        }
        reader.endObject()
        // A missing userPreference key throws missingProperty, but only after the whole object has
        // been read.
        return UserPreferenceSocketUpdate(
            userPreference = userPreference ?: throw Util.missingProperty("userPreference", "userPreference",
                reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserPreferenceSocketUpdate?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("userPreference")
        userPreferencesAdapter.toJson(writer, value_.userPreference)
        writer.endObject()
    }
}
