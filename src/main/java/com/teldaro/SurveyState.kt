package com.teldaro

/**
 * What track() found; the React Native callback gets the constant's name.
 */
enum class SurveyState {
    /**
     * Callers get the constant's name, so renaming one changes what they receive.
     */
    SURVEY_READY,
    NO_SURVEY,
    NOT_CONFIGURED,
    ERROR
}
