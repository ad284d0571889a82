/*
 * Turns RequestMetadata into a JSON object with apiKey, vid and createdAt and back, each through
 * Moshi's String or Long adapter; {"apiKey":"k","createdAt":1000} reads as RequestMetadata("k",
 * null, 1000).
 */
package com.teldaro.internal.network.delayed

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * apiKey and createdAt are required; vid may be absent or null.
 */
class RequestMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<RequestMetadata>() {
  private val options: JsonReader.Options = JsonReader.Options.of("apiKey", "vid", "createdAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiKey")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createdAt")

  override fun toString(): String = "GeneratedJsonAdapter(${"RequestMetadata"})"

  /**
   * Unknown members are skipped, so extra fields in stored JSON don't stop it from being read.
   */
  override fun fromJson(reader: JsonReader): RequestMetadata {
    var apiKey: String? = null
    var vid: String? = null
    // Nullable locals record whether a member was seen, so a createdAt of 0 is still told apart
    // from a missing one.
    var createdAt: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey",
            "apiKey", reader)
        // No null check here: a null vid and an absent one both leave vid null.
        1 -> vid = nullableStringAdapter.fromJson(reader)
        // An explicit null createdAt throws unexpectedNull; a missing one throws missingProperty
        // below.
        2 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "createdAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RequestMetadata(
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
        vid = vid,
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader)
    )
  }

  /**
   * Writes all three names in a fixed order; a null vid goes through the nullable adapter instead
   * of throwing.
   */
  override fun toJson(writer: JsonWriter, value: RequestMetadata?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiKey")
    stringAdapter.toJson(writer, value.apiKey)
    writer.name("vid")
    nullableStringAdapter.toJson(writer, value.vid)
    writer.name("createdAt")
    longAdapter.toJson(writer, value.createdAt)
    writer.endObject()
  }
}
