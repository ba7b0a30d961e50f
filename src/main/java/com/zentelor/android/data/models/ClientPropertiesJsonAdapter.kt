/*
 * Converts ClientProperties to and from a JSON object with Moshi's streaming reader and writer.
 * Reading matches each key against a fixed options table, hands the value to a shared String or
 * Int adapter, and builds the object only after the closing brace, once all eight keys have been
 * seen. Writing emits the same eight keys in the same fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class ClientPropertiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClientProperties>() {
    /**
     * The position of each name here is the number selectName returns, so this order must match
     * the when branches in fromJson: "os" is 0 and "device_region" is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("os",
            "os_version", "app_build", "app_version", "device_name", "device_model",
            "device_language", "device_region");

    /**
     * One adapter serves all seven String properties; it is typed nullable so a JSON null comes
     * back as null and reaches the unexpectedNull checks instead of slipping into a non-null
     * field.
     */
    private val stringAdapter: JsonAdapter<kotlin.String?> =
            moshi.adapter<String?>(kotlin.String::class.java, emptySet(), "os")

    /**
     * The Int is boxed and nullable for the same reason, so a null app_build can be detected.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter<kotlin.Int?>(kotlin.Int::class.java,
            emptySet(), "appBuild")

    override fun fromJson(reader: JsonReader): ClientProperties {
        // Each slot stays null until its key is read, which is how a key absent from the input is
        // detected after the loop.
        var os: kotlin.String? = null
        var osVersion: kotlin.String? = null
        var appBuild: kotlin.Int? = null
        var appVersion: kotlin.String? = null
        var deviceName: kotlin.String? = null
        var deviceModel: kotlin.String? = null
        var deviceLanguage: kotlin.String? = null
        var deviceRegion: kotlin.String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is simply read again and overwrites the earlier value, so
            // the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails at once, and the error names both the Kotlin
                    // property and the JSON key.
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os", reader)
                }
                1 -> {
                    osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion", "os_version", reader)
                }
                2 -> {
                    appBuild = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appBuild", "app_build", reader)
                }
                3 -> {
                    appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
                }
                4 -> {
                    deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName", "device_name", reader)
                }
                5 -> {
                    deviceModel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceModel", "device_model", reader)
                }
                6 -> {
                    deviceLanguage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceLanguage", "device_language", reader)
                }
                7 -> {
                    deviceRegion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceRegion", "device_region", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the whole value, including any nested object or array, so extra keys
                    // from the sender do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any slot still null means its key never appeared; for example, a body with seven keys
        // but no device_region fails here with missingProperty even though every read succeeded.
        return ClientProperties(
                os = os ?: throw Util.missingProperty("os", "os", reader),
                osVersion = osVersion ?: throw Util.missingProperty("osVersion", "os_version", reader),
                appBuild = appBuild ?: throw Util.missingProperty("appBuild", "app_build", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
                deviceName = deviceName ?: throw Util.missingProperty("deviceName", "device_name", reader),
                deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel",
                        "device_model", reader),
                deviceLanguage = deviceLanguage ?: throw Util.missingProperty("deviceLanguage",
                        "device_language", reader),
                deviceRegion = deviceRegion ?: throw Util.missingProperty("deviceRegion",
                        "device_region", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ClientProperties?) {
        // The value!! calls below are only reached after this check, so a null value fails here
        // with a NullPointerException carrying this message.
        Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Keys are written in the same order as the options table.
        writer.name("os")
        stringAdapter.toJson(writer, value!!.os)
        writer.name("os_version")
        stringAdapter.toJson(writer, value!!.osVersion)
        writer.name("app_build")
        intAdapter.toJson(writer, value!!.appBuild)
        writer.name("app_version")
        stringAdapter.toJson(writer, value!!.appVersion)
        writer.name("device_name")
        stringAdapter.toJson(writer, value!!.deviceName)
        writer.name("device_model")
        stringAdapter.toJson(writer, value!!.deviceModel)
        writer.name("device_language")
        stringAdapter.toJson(writer, value!!.deviceLanguage)
        writer.name("device_region")
        stringAdapter.toJson(writer, value!!.deviceRegion)
        writer.endObject()
    }

    override fun toString(): String {
        // The label is exactly 38 characters long, so the builder's starting capacity holds it
        // without growing.
        return StringBuilder(38)
                .append("GeneratedJsonAdapter(").append("ClientProperties").append(')')
                .toString()
    }
}
