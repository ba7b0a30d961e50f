/*
 * Reads and writes PendingAttachment as a JSON object with six named fields. fromJson maps each
 * key to its index in options and skips unknown keys. It clears one bit in mask0 for each field
 * that has a Kotlin default. If every such field was present it calls the constructor directly;
 * otherwise it passes mask0 to the synthetic defaults constructor, which fills the set bits with
 * defaults. That constructor is looked up by reflection once and cached in constructorRef. toJson
 * always writes all six fields in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PendingAttachmentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PendingAttachment>() {
  /**
   * selectName returns the position in this list, 0 to 5, or -1 for a name not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "uploadStatus",
      "localFilePath", "title", "description", "uploadedFile")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "uploadStatus")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableFileAdapter: JsonAdapter<File?> = moshi.adapter(File::class.java,
      emptySet(), "uploadedFile")

  /**
   * Set after the first reflective lookup. Threads that race here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PendingAttachment>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PendingAttachment").append(')')
  }

  override fun fromJson(reader: JsonReader): PendingAttachment {
    var localConstructorRef = constructorRef
    reader.beginObject()
    var uid: String? = null
    var uploadStatus: Status? = null
    var localFilePath: String? = null
    var title: String? = null
    var description: String? = null
    var uploadedFile: File? = null
    // Starts with all bits set. Bit i stands for constructor parameter i and is cleared once that
    // value has been read.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null throws. A missing key is allowed, because the default then applies.
          uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
          mask0 = mask0 and (0xfffffffe.toInt())
        }
        1 -> {
          uploadStatus = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uploadStatus",
              "uploadStatus", reader)
          mask0 = mask0 and (0xfffffffd.toInt())
        }
        2 -> {
          // This field has no default, so it clears no bit. A missing key throws missingProperty
          // when the object is built.
          localFilePath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localFilePath",
              "localFilePath", reader)
        }
        3 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffff7.toInt())
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffef.toInt())
        }
        5 -> {
          uploadedFile = nullableFileAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffdf.toInt())
        }
      }
    }
    reader.endObject()
    // Bit 2 (localFilePath) is the only bit left set when all defaulted fields were read. For
    // example, JSON without "title" leaves bit 3 set as well, giving 0xffffffcc, so the reflective
    // path runs and title defaults.
    if (mask0 == (0xffffffc4.toInt())) {
      return PendingAttachment(
          uid = uid as String,
          uploadStatus = uploadStatus as Status,
          localFilePath = localFilePath ?: throw Util.missingProperty("localFilePath",
              "localFilePath", reader),
          title = title,
          description = description,
          uploadedFile = uploadedFile
      )
    }
    if (localConstructorRef == null) {
      localConstructorRef =
          (PendingAttachment::class.java.getDeclaredConstructor(String::class.java,
          Status::class.java, String::class.java, String::class.java, String::class.java,
          File::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER))
      this.constructorRef = localConstructorRef
    }
    val result =
        localConstructorRef!!.newInstance(
        uid,
        uploadStatus,
        localFilePath ?: throw Util.missingProperty("localFilePath", "localFilePath", reader),
        title,
        description,
        uploadedFile,
        mask0,
        null)
    return result
  }

  override fun toJson(writer: JsonWriter, value: PendingAttachment?) {
    // A null value throws, so nullable use has to go through nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("uploadStatus")
    statusAdapter.toJson(writer, value.uploadStatus)
    writer.name("localFilePath")
    stringAdapter.toJson(writer, value.localFilePath)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("uploadedFile")
    nullableFileAdapter.toJson(writer, value.uploadedFile)
    writer.endObject()
  }
}
