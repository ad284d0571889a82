package com.teldaro.internal.network.responses

/**
 * How a question is answered; Moshi reads the constant names.
 */
enum class QuestionType {
    /**
     * Renaming a constant changes the JSON text Moshi expects for it.
     */
    SINGLE_CHOICE,
    MULTIPLE_CHOICE,
    RATING,
    OPEN_TEXT
}
