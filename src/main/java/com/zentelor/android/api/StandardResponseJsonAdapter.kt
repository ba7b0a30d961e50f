/*
 * Reads and writes the generic wrapper StandardResponse, whose one key, result, is handled by an
 * adapter chosen for the concrete type argument.
 */
package com.zentelor.android.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal class StandardResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
  JsonAdapter<StandardResponse<T>>() {

  /**
   * Moshi passes the actual type arguments in types, and exactly one is needed for T; for example,
   * StandardResponse<String> arrives with types holding only String.
   */
  init {
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting ${1} type for generic type variables [T], but received ${types.size}"
    }
  }
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  /**
   * Looked up from types[0], so this one class serves every T.
   */
  private val resultAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "result")

  public override fun fromJson(reader: JsonReader): StandardResponse<T> {
    var result: T? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If result appears twice, the last value read wins.
        0 -> result = resultAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If result never appeared, the local is still null here; the cast to T is unchecked under
    // type erasure, so no error is raised at this point.
    return StandardResponse(result as T)
  }

  public override fun toJson(writer: JsonWriter, value: StandardResponse<T>?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    resultAdapter.toJson(writer, value.result)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("StandardResponse").append(')') }
}
