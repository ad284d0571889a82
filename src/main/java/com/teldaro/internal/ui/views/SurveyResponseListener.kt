package com.teldaro.internal.ui.views

/**
 * Gets a question's answer (an Option, a List of Options or a String) and when the question was
 * first shown.
 */
interface SurveyResponseListener {
    /**
     * QuestionView calls this at most once per view, with the seenAt from setQuestion.
     */
    fun onResponseSeen(response: Any, seenAt: Long)
}
