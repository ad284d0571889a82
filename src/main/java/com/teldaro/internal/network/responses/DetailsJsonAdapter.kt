/*
 * Maps Details to and from JSON with Moshi. text goes through a String adapter, options through an
 * adapter for List of Option, and properties through one for Properties, each taken from the
 * constructor's Moshi. fromJson collects the three in any order and checks text after endObject.
 * toJson writes text, options and properties in that order, nulls included.
 */
package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * text is required; options and properties may be absent or null.
 */
class DetailsJsonAdapter(moshi: Moshi) : JsonAdapter<Details>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "options", "properties")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * A List<Option> type is built with Types.newParameterizedType because a plain class token
   * cannot carry the element type.
   */
  private val nullableListOfOptionAdapter: JsonAdapter<List<Option>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Option::class.java), emptySet(),
      "options")

  private val nullablePropertiesAdapter: JsonAdapter<Properties?> =
      moshi.adapter(Properties::class.java, emptySet(), "properties")

  override fun toString(): String = "GeneratedJsonAdapter(${"Details"})"

  override fun fromJson(reader: JsonReader): Details {
    var text: String? = null
    // Named options1 so that it does not shadow the options field, which selectName needs.
    var options1: List<Option>? = null
    var properties: Properties? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> options1 = nullableListOfOptionAdapter.fromJson(reader)
        2 -> properties = nullablePropertiesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When options or properties is absent or null, the Details gets null, not an empty list or a
    // default Properties.
    return Details(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        options = options1,
        properties = properties
    )
  }

  override fun toJson(writer: JsonWriter, value: Details?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("options")
    nullableListOfOptionAdapter.toJson(writer, value.options)
    writer.name("properties")
    nullablePropertiesAdapter.toJson(writer, value.properties)
    writer.endObject()
  }
}
