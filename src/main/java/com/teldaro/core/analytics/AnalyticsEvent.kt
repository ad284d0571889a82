package com.teldaro.core.analytics

/**
 * Spans of time the SDK measures.
 */
enum class AnalyticsEvent {
    /**
     * This name appears in the log line written by Analytics.stopTimer.
     */
    FINISH_SURVEY_TO_SURVEY_CLOSED
}
