/*
 * Converts ItemFrecencyEntry to and from a JSON object whose keys visitCounter, lastVisitedDates
 * and reduced map to the properties count, visits and reduced. fromJson reads keys in any order
 * and records in a bit mask which constructor parameters it saw. It then builds the object either
 * directly or through the cached reflective defaults constructor, and assigns reduced last. toJson
 * writes all three keys every time.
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

class ItemFrecencyEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemFrecencyEntry>() {

  /**
   * Name order fixes the indexes that selectName returns, so 0, 1 and 2 here must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("visitCounter",
      "lastVisitedDates", "reduced")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "count")

  private val mutableListOfDateAdapter: JsonAdapter<MutableList<Date>> =
      moshi.adapter<MutableList<Date>>(Types.newParameterizedType(MutableList::class.java,
      Date::class.java), emptySet(), "visits")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "reduced")

  @Volatile
  private var constructorRef: Constructor<ItemFrecencyEntry>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ItemFrecencyEntry").append(')') }

  override fun fromJson(reader: JsonReader): ItemFrecencyEntry {
    var count: Int? = 0
    var visits: MutableList<Date>? = null
    var reduced: Boolean? = null
    // Bit mask of constructor parameters that were read from JSON (cleared bit = present)
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here, unlike an absent key, which is left to the
          // constructor default.
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
              "visitCounter", reader)
          // A cleared bit 0 marks count as present, and bit 1 does the same for visits.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          visits = mutableListOfDateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visits",
              "lastVisitedDates", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> reduced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reduced", "reduced",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: ItemFrecencyEntry
    // Starting from -1, clearing bits 0 and 1 gives -4, so only JSON carrying both visitCounter
    // and lastVisitedDates takes the direct path. Otherwise the set bits tell the defaults
    // constructor to ignore the placeholder 0 or null and use the declared default.
    if (mask0 == -4) {
      // All parameters with defaults are set, invoke the constructor directly
      result = ItemFrecencyEntry(
          count as Int,
          visits as MutableList<Date>
      )
    } else {
      // Use the synthetic defaults constructor so missing values take their defaults
      val localConstructor: Constructor<ItemFrecencyEntry> = this.constructorRef ?:
          ItemFrecencyEntry::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          MutableList::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      result = localConstructor.newInstance(
          count,
          visits,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
    // reduced is not a constructor parameter, so when the key is absent the constructed value
    // stays.
    result.reduced = reduced ?: result.reduced
    return result
  }

  override fun toJson(writer: JsonWriter, value: ItemFrecencyEntry?) {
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
