package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonClass

/**
 * A survey the server matched to an event (or its debug survey); only endCard has a default, as
 * SurveyJsonAdapter's mask expects.
 */
@JsonClass(generateAdapter = true)
data class Survey(
    val unitId: Int?,
    val vid: String,
    val locale: String?,
    val questions: List<Question>,
    val delay: Int?,
    val surveyId: Int?,
    val responseGroupUid: String?,
    val endCard: EndCard? = null
)
