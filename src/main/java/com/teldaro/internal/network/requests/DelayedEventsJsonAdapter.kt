/*
 * Reads and writes the events batch as {"events":[...]}, the body recordEvents posts, with each
 * element handled by Moshi's Event adapter.
 */
package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DelayedEventsJsonAdapter(moshi: Moshi) : JsonAdapter<DelayedEvents>() {
  private val options: JsonReader.Options = JsonReader.Options.of("events")

  /**
   * Built for the parameterized type List<Event>, so Moshi's list adapter wraps the Event adapter
   * element by element.
   */
  private val listOfEventAdapter: JsonAdapter<List<Event>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java), emptySet(),
      "events")

  override fun toString(): String = "GeneratedJsonAdapter(${"DelayedEvents"})"

  override fun fromJson(reader: JsonReader): DelayedEvents {
    var events: List<Event>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array gives an empty batch; a null events throws unexpectedNull, and a missing
        // one throws missingProperty once the object ends.
        0 -> events = listOfEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
            "events", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DelayedEvents(events = events ?: throw Util.missingProperty("events", "events", reader))
  }

  /**
   * Always writes the events name, even for an empty list.
   */
  override fun toJson(writer: JsonWriter, value: DelayedEvents?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    listOfEventAdapter.toJson(writer, value.events)
    writer.endObject()
  }
}
