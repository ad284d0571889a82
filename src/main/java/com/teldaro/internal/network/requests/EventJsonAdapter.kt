/*
 * Reads and writes an Event as a JSON object through Moshi's streaming API. fromJson matches each
 * name against options and holds the values in nullable locals, so fields may arrive in any order.
 * It builds the Event only after endObject. toJson writes all four names in one fixed order, with
 * vid and signature as JSON null when they are unset.
 */
package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * name and occurredAt are required; vid and signature may be absent or null.
 */
class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
  /**
   * selectName returns a name's position in this list (name 0, vid 1, occurredAt 2, signature 3),
   * so the when branches in fromJson must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "vid", "occurredAt",
      "signature")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vid")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "occurredAt")

  override fun toString(): String = "GeneratedJsonAdapter(${"Event"})"

  override fun fromJson(reader: JsonReader): Event {
    var name: String? = null
    var vid: String? = null
    var occurredAt: Long? = null
    var signature: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A name that is present but null fails here at once; a name that is absent is caught only
        // after the loop, by missingProperty.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> vid = nullableStringAdapter.fromJson(reader)
        2 -> occurredAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("occurredAt",
            "occurredAt", reader)
        3 -> signature = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated name keeps the last value read. An object holding only occurredAt fails here on
    // name.
    return Event(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        vid = vid,
        occurredAt = occurredAt ?: throw Util.missingProperty("occurredAt", "occurredAt", reader),
        signature = signature
    )
  }

  override fun toJson(writer: JsonWriter, value: Event?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("vid")
    nullableStringAdapter.toJson(writer, value.vid)
    writer.name("occurredAt")
    longAdapter.toJson(writer, value.occurredAt)
    writer.name("signature")
    nullableStringAdapter.toJson(writer, value.signature)
    writer.endObject()
  }
}
