/*
 * Converts EndCard to and from JSON, using a single nullable String adapter for both texts.
 * fromJson reads title and subtitle in any order, skips unknown names and cannot fail on a missing
 * field. toJson always writes both names, so an unset text comes out as JSON null rather than
 * being left out.
 */
package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Both fields may be absent or null.
 */
class EndCardJsonAdapter(moshi: Moshi) : JsonAdapter<EndCard>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "subtitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun toString(): String = "GeneratedJsonAdapter(${"EndCard"})"

  /**
   * An empty object {} yields an EndCard with both texts null.
   */
  override fun fromJson(reader: JsonReader): EndCard {
    var title: String? = null
    var subtitle: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> subtitle = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EndCard(title = title, subtitle = subtitle)
  }

  override fun toJson(writer: JsonWriter, value: EndCard?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value.subtitle)
    writer.endObject()
  }
}
