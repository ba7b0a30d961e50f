/*
 * Converts AuthorizationResponseJson to and from JSON objects with Moshi's streaming reader and
 * writer, handing each member to a nested adapter built once in the constructor. Reading matches
 * member names against a fixed option table, fills local variables, then builds the object after
 * the closing brace; writing emits the three members in a fixed order.
 */
package com.zentelor.android.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AuthorizationResponseJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<AuthorizationResponseJson>() {
  /**
   * Order matters: selectName returns these positions, 0 to 2, which the when branches in fromJson
   * rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account",
      "additionalFactorRequired", "supportedAdditionalFactors")

  private val accountAdapter: JsonAdapter<Account?> = moshi.adapter<Account?>(Account::class.java,
      emptySet(), "account")

  /**
   * javaObjectType selects the boxed Boolean so the adapter can yield null.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
      emptySet(), "additionalFactorRequired")

  /**
   * MutableList::class.java is java.util.List, so this resolves an adapter for List<String>.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(),
      "supportedAdditionalFactors")

  override fun fromJson(reader: JsonReader): AuthorizationResponseJson {
    var account: Account? = null
    var additionalFactorRequired: Boolean? = null
    var supportedAdditionalFactors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated member overwrites the earlier value, and a member that never appears leaves its
      // field null.
      when (reader.selectName(options)) {
        0 -> {
          account = accountAdapter.fromJson(reader)
        }
        1 -> {
          additionalFactorRequired = booleanAdapter.fromJson(reader)
        }
        2 -> {
          supportedAdditionalFactors = listOfStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AuthorizationResponseJson(
        account = account,
        additionalFactorRequired = additionalFactorRequired,
        supportedAdditionalFactors = supportedAdditionalFactors
    )
  }

  override fun toJson(writer: JsonWriter, value: AuthorizationResponseJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("account")
    accountAdapter.toJson(writer, value.account)
    writer.name("additionalFactorRequired")
    booleanAdapter.toJson(writer, value.additionalFactorRequired)
    writer.name("supportedAdditionalFactors")
    listOfStringAdapter.toJson(writer, value.supportedAdditionalFactors)
    writer.endObject()
  }

  /**
   * Capacity 47 is the exact length: 21 for the prefix, 25 for the class name, 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("AuthorizationResponseJson").append(')')
  }
}
