/*
 * Turns a RecordError into a JSON object and back through Moshi's streaming API. fromJson gathers
 * message, stackTrace and occurredAt in nullable locals in whatever order they come, and skips any
 * other name along with its value. It builds the RecordError after endObject. toJson always writes
 * the three names in one order, with stackTrace as JSON null when unset.
 */
package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * message and occurredAt are required; stackTrace may be absent or null.
 */
class RecordErrorJsonAdapter(moshi: Moshi) : JsonAdapter<RecordError>() {
  /**
   * Indices from selectName follow this list (message 0, stackTrace 1, occurredAt 2), and the when
   * in fromJson depends on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "stackTrace",
      "occurredAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "stackTrace")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "occurredAt")

  override fun toString(): String = "GeneratedJsonAdapter(${"RecordError"})"

  override fun fromJson(reader: JsonReader): RecordError {
    var message: String? = null
    var stackTrace: String? = null
    var occurredAt: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        1 -> stackTrace = nullableStringAdapter.fromJson(reader)
        2 -> occurredAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("occurredAt",
            "occurredAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName followed by skipValue moves past both halves of an unknown pair, so an extra
          // field in the reply does not break reading.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only here, after the whole object is read: {"message":"x"} fails
    // on occurredAt.
    return RecordError(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        stackTrace = stackTrace,
        occurredAt = occurredAt ?: throw Util.missingProperty("occurredAt", "occurredAt", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RecordError?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("stackTrace")
    nullableStringAdapter.toJson(writer, value.stackTrace)
    writer.name("occurredAt")
    longAdapter.toJson(writer, value.occurredAt)
    writer.endObject()
  }
}
