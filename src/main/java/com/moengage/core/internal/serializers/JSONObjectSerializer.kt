/*
 * Lets kotlinx.serialization carry an org.json JSONObject as one string field: serialize writes
 * the object's JSON text and deserialize parses that text back.
 */
package com.moengage.core.internal.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.json.JSONObject

/**
 * Writes a JSONObject as its JSON text.
 */
object JSONObjectSerializer : KSerializer<JSONObject> {
    /**
     * As a STRING primitive, the object is written as one quoted string, not as a nested JSON
     * object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("JSONObject", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: JSONObject) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): JSONObject = JSONObject(decoder.decodeString())
}
