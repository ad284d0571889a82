/*
 * Converts Question objects to and from JSON objects with the keys "unit", "name", "type" and
 * "props". The nested type and props are delegated to adapters that Moshi supplies for
 * QuestionType and Details. unit is optional, and a null or absent value leaves it null. name,
 * type and props are required: an explicit null throws unexpectedNull during the loop, and an
 * absent key throws missingProperty once the object is closed. toJson writes all four keys in a
 * fixed order.
 */
package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QuestionJsonAdapter(moshi: Moshi) : JsonAdapter<Question>() {
  private val options: JsonReader.Options = JsonReader.Options.of("unit", "name", "type", "props")

  /**
   * The boxed Integer type lets this adapter return null for a JSON null, unlike intAdapter below.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "unit")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "name")

  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "type")

  private val detailsAdapter: JsonAdapter<Details> = moshi.adapter(Details::class.java, emptySet(),
      "props")

  override fun toString(): String = "GeneratedJsonAdapter(${"Question"})"

  override fun fromJson(reader: JsonReader): Question {
    var unit: Int? = null
    var name: Int? = null
    var type: QuestionType? = null
    var props: Details? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check, so "unit": null and a missing "unit" both produce a null unit.
        0 -> unit = nullableIntAdapter.fromJson(reader)
        1 -> name = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> type = questionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> props = detailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("props", "props",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For duplicated keys, the last value read wins.
    return Question(
        unit = unit,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        props = props ?: throw Util.missingProperty("props", "props", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Question?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("unit")
    nullableIntAdapter.toJson(writer, value.unit)
    writer.name("name")
    intAdapter.toJson(writer, value.name)
    writer.name("type")
    questionTypeAdapter.toJson(writer, value.type)
    writer.name("props")
    detailsAdapter.toJson(writer, value.props)
    writer.endObject()
  }
}
