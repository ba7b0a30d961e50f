/*
 * Reads and writes GetAccessTokenResponse with Moshi's streaming API, keeping refreshToken
 * optional while insisting on accessTokenInfo. fromJson collects members into locals, skipping
 * unknown names, and checks the required member only after the object closes; toJson writes both
 * members in order.
 */
package com.zentelor.android.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetAccessTokenResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetAccessTokenResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("refreshToken", "accessTokenInfo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "refreshToken")

  private val accessTokenInfoAdapter: JsonAdapter<AccessTokenInfo> =
    moshi.adapter<AccessTokenInfo>(AccessTokenInfo::class.java, emptySet(), "accessTokenInfo")

  override fun fromJson(reader: JsonReader): GetAccessTokenResponse {
    var refreshToken: String? = null
    var accessTokenInfo: AccessTokenInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          refreshToken = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          // An explicit JSON null here fails at once with a JsonDataException naming the member.
          accessTokenInfo = accessTokenInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessTokenInfo", "accessTokenInfo", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetAccessTokenResponse(
        refreshToken = refreshToken,
        accessTokenInfo = accessTokenInfo ?: throw Util.missingProperty("accessTokenInfo",
            "accessTokenInfo", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GetAccessTokenResponse?) {
    // A null response cannot be written; callers must wrap the adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("refreshToken")
    nullableStringAdapter.toJson(writer, value.refreshToken)
    writer.name("accessTokenInfo")
    accessTokenInfoAdapter.toJson(writer, value.accessTokenInfo)
    writer.endObject()
  }

  /**
   * Capacity 44 equals 21 prefix characters plus 22 for the class name plus the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GetAccessTokenResponse").append(')')
  }
}
