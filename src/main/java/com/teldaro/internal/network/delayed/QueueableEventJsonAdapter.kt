/*
 * Reads and writes a QueueableEvent as an object with an event and a requestMetadata member,
 * handing each member to Moshi's adapter for its type, so a queued event can be kept as text and
 * rebuilt from it.
 */
package com.teldaro.internal.network.delayed

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.teldaro.internal.network.requests.Event

internal class QueueableEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QueueableEvent>() {
    /**
     * Indexes from selectName follow this order: 0 is event, 1 is requestMetadata.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("event",
        "requestMetadata")

    /**
     * The last argument only names the property in Moshi's error messages.
     */
    private val eventAdapter: JsonAdapter<Event> = moshi.adapter(Event::class.java,
        emptySet(), "event")

    private val requestMetadataAdapter: JsonAdapter<RequestMetadata> =
        moshi.adapter(RequestMetadata::class.java, emptySet(), "requestMetadata")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("QueueableEvent").append(')')
    }


    /**
     * Members may come in any order and unknown ones are skipped; both members are required, so a
     * missing one throws missingProperty after endObject, and an explicit null throws
     * unexpectedNull as soon as it is read.
     */
    override fun fromJson(reader: JsonReader): QueueableEvent {
        var event: Event? = null
        var requestMetadata: RequestMetadata? = null
        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns the index of the matching name in options, or -1 for any other
            // name.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> event = eventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                    "event", reader)
                1 -> requestMetadata = requestMetadataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "requestMetadata",
                    "requestMetadata", reader)
            }
        }
        reader.endObject()
        return QueueableEvent(
            event = event ?: throw Util.missingProperty("event", "event", reader),
            requestMetadata = requestMetadata ?: throw Util.missingProperty("requestMetadata",
                "requestMetadata", reader)
        )
    }

    /**
     * Both members are always written, in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value: QueueableEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event")
        eventAdapter.toJson(writer, value.event)
        writer.name("requestMetadata")
        requestMetadataAdapter.toJson(writer, value.requestMetadata)
        writer.endObject()
    }
}
