package com.moengage.core.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @suppress
 * This attribute class should only be used to update in-session attributes like
 * USER_TYPE, DAY_OF_THE_WEEK, TIME_OF_THE_DAY and utm source only.
 * Never use it for other general attributes.
 */
@Serializable
data class InSessionAttributes(
  @SerialName("USER_TYPE")
  var visitType: VisitType,

  @SerialName("DAY_OF_THE_WEEK")
  var dayOfTheWeek: String,

  @SerialName("TIME_OF_THE_DAY")
  val timeOfTheDay: String,

  @SerialName("utm_source")
  val source: String? = null
)
