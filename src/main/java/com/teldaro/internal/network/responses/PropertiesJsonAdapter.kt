/*
 * Reads and writes Properties JSON with the optional keys "captionText", "buttonText" and
 * "openTextPlaceholder". All three constructor parameters have defaults, so fromJson records which
 * keys were present in a bitmask. It then calls the Kotlin defaults constructor through
 * reflection. Absent keys get the class default, and present keys, even with a null value, take
 * the JSON value. The reflected constructor is looked up on first use and cached for later calls.
 * toJson passes every field, including nulls, to the writer in a fixed order.
 */
package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PropertiesJsonAdapter(moshi: Moshi) : JsonAdapter<Properties>() {
  private val options: JsonReader.Options = JsonReader.Options.of("captionText", "buttonText",
      "openTextPlaceholder")

  /**
   * One nullable adapter is shared by all three fields, and a JSON null is accepted for any of
   * them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "captionText")

  /**
   * Volatile makes a constructor cached by one thread visible to the others. If two threads race,
   * both look up the same constructor, which does no harm.
   */
  @Volatile
  private var constructorRef: Constructor<Properties>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"Properties"})"

  override fun fromJson(reader: JsonReader): Properties {
    var captionText: String? = null
    var buttonText: String? = null
    var openTextPlaceholder: String? = null
    // Each bit still set tells the defaults constructor to use the default for that parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          captionText = nullableStringAdapter.fromJson(reader)
          // Clears bit 0 (captionText). For example, if only captionText and openTextPlaceholder
          // appear, the mask is -1 & 0xfffffffe & 0xfffffffb = 0xfffffffa. That leaves bit 1 set,
          // so buttonText takes its default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          buttonText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          openTextPlaceholder = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The signature is the three String parameters, then the int mask, then the marker type. It
    // must match the parameter list of Properties.
    val localConstructor: Constructor<Properties> = this.constructorRef
        ?: Properties::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The trailing null fills the marker parameter. Only the low three mask bits correspond to
    // parameters.
    return localConstructor.newInstance(
        captionText,
        buttonText,
        openTextPlaceholder,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Properties?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captionText")
    nullableStringAdapter.toJson(writer, value.captionText)
    writer.name("buttonText")
    nullableStringAdapter.toJson(writer, value.buttonText)
    writer.name("openTextPlaceholder")
    nullableStringAdapter.toJson(writer, value.openTextPlaceholder)
    writer.endObject()
  }
}
