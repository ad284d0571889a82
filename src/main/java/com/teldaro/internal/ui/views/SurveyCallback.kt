package com.teldaro.internal.ui.views

/**
 * The host of a SurveyView.
 */
interface SurveyCallback {
    /**
     * The survey is over: questionName is the question shown when the visitor closed it, null
     * when it ended by itself.
     */
    fun closeSurvey(questionName: Int?)

    /**
     * Called as a question page appears; SurveyFragment does nothing with it.
     */
    fun onQuestionShown(questionName: Int)

    /**
     * An answer to the question at questionIndex; returns the index of the page to show next (past
     * the last question: the end card).
     */
    fun onResponse(questionIndex: Int, response: Any, seenAt: Long): Int
}
