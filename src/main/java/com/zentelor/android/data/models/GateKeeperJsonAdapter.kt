/*
 * Reads and writes GateKeeper as a JSON object with five nullable boolean keys named exactly like
 * the properties. Unknown keys are skipped. Keys may come in any order, and a missing key leaves
 * its local variable null. Only ThreadsTwo is tracked in a mask, because its absence must produce
 * the class default instead of null. That choice decides between the primary constructor and a
 * cached, reflected defaults constructor.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GateKeeperJsonAdapter(moshi: Moshi) : JsonAdapter<GateKeeper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("EngineeringScreen",
            "ShowOrgLogoInAudiencePicker", "GalvaLix", "LinkAutocomplete", "ThreadsTwo")

    /**
     * A single Boolean adapter serves all five fields, since they share the same type.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "EngineeringScreen")

    @Volatile
    private var constructorRef: Constructor<GateKeeper>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "GateKeeper" + ")"

    override fun fromJson(reader: JsonReader): GateKeeper {
        var engineeringScreen: Boolean? = null
        var showOrgLogoInAudiencePicker: Boolean? = null
        var galvaLix: Boolean? = null
        var linkAutocomplete: Boolean? = null
        var threadsTwo: Boolean? = null

        // Only bit 0x10, the fifth parameter, is ever cleared. The other four flags need no
        // tracking because an absent key and a JSON null both give null.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    engineeringScreen = nullableBooleanAdapter.fromJson(reader)
                }
                1 -> {
                    showOrgLogoInAudiencePicker = nullableBooleanAdapter.fromJson(reader)
                }
                2 -> {
                    galvaLix = nullableBooleanAdapter.fromJson(reader)
                }
                3 -> {
                    linkAutocomplete = nullableBooleanAdapter.fromJson(reader)
                }
                4 -> {
                    threadsTwo = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (0x10.inv())
                }
            }
        }
        reader.endObject()
        // Without a "ThreadsTwo" key the mask stays -1, so the defaults constructor sets
        // ThreadsTwo to true. With "ThreadsTwo": null the mask equals ~0x10, so the primary
        // constructor receives null and keeps it.
        if (mask == (0x10.inv())) {
            return GateKeeper(
                engineeringScreen,
                showOrgLogoInAudiencePicker,
                galvaLix,
                linkAutocomplete,
                threadsTwo
            )
        }
        var localConstructor: Constructor<GateKeeper>? = this.constructorRef
        if (localConstructor == null) {
            localConstructor = GateKeeper::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)

            this.constructorRef = localConstructor
        }
        // Passes the mask with bit 0x10 still set, together with a null for the marker parameter,
        // so only ThreadsTwo is defaulted.
        return localConstructor!!.newInstance(
            engineeringScreen,
            showOrgLogoInAudiencePicker,
            galvaLix,
            linkAutocomplete,
            threadsTwo,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: GateKeeper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("EngineeringScreen")
        nullableBooleanAdapter.toJson(writer, value_.EngineeringScreen)

        writer.name("ShowOrgLogoInAudiencePicker")
        nullableBooleanAdapter.toJson(writer, value_.ShowOrgLogoInAudiencePicker)

        writer.name("GalvaLix")
        nullableBooleanAdapter.toJson(writer, value_.GalvaLix)

        writer.name("LinkAutocomplete")
        nullableBooleanAdapter.toJson(writer, value_.LinkAutocomplete)

        writer.name("ThreadsTwo")
        nullableBooleanAdapter.toJson(writer, value_.ThreadsTwo)

        writer.endObject()
    }
}
