/*
 * Wraps an event name and its attribute JSON, and derives from them when built a data-point JSON
 * string, a creation time and an interactive flag read from that string.
 */
package com.moengage.core.internal.model

import com.moengage.core.internal.CoreEvaluator
import com.moengage.core.internal.data.events.getDataPointJson
import com.moengage.core.internal.serializers.JSONObjectSerializer
import com.moengage.core.internal.utils.currentMillis
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONObject

/**
 * @suppress
 */
@Serializable
class Event (
  val name: String,
  @Serializable(with = JSONObjectSerializer::class)
  val attributes: JSONObject
) {

  /**
   * Transient, so it is left out when serialized. It must be declared before isInteractiveEvent,
   * which reads it during construction.
   */
  @Transient
  val dataPoint: String = getDataPointJson(name, attributes).toString()

  val time: Long = currentMillis()

  val isInteractiveEvent: Boolean = CoreEvaluator().isInteractiveEvent(dataPoint)

  override fun toString(): String {
    return "Event{" +
        "name='" + name + '\'' +
        ", attributes=" + attributes +
        ", isInteractiveEvent=" + isInteractiveEvent +
        '}'
  }
}
