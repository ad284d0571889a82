/*
 * Builds one question page from a Question. setQuestion fills in the text and caption and adds
 * answer controls by type. Each control ends in answer, which passes the response and the time the
 * question was set to the SurveyResponseListener. The theme color has to be set before
 * setQuestion, since buttons are tinted as they are made; the listener is read only when an answer
 * comes.
 */
package com.teldaro.internal.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.teldaro.R
import com.teldaro.internal.network.responses.Option
import com.teldaro.internal.network.responses.Question
import com.teldaro.internal.network.responses.QuestionType

/**
 * One question: its text and caption, then by type a button per option (single choice), a row of
 * buttons (rating), check boxes and a submit button (multiple choice: a List of Options) or a text
 * field and a submit button (open text: a String). The listener gets one answer only.
 */
class QuestionView(context: Context) : LinearLayout(context) {
    var question: Question? = null
        private set
    private var listener: SurveyResponseListener? = null
    private var themeColor: String? = null
    /**
     * Set in setQuestion, so the reported time is when the question was filled in, not when it was
     * answered.
     */
    private var seenAt = 0L
    /**
     * Stays true once set, so double taps or a second submit send nothing more.
     */
    private var answered = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.teldaro_view_question, this)
    }

    fun setQuestionCallback(listener: SurveyResponseListener?) {
        this.listener = listener
    }

    fun setThemeColor(themeColor: String) {
        this.themeColor = themeColor
    }

    fun setQuestion(question: Question) {
        this.question = question
        seenAt = System.currentTimeMillis()
        val properties = question.props.properties
        findViewById<TextView>(R.id.teldaro_question_text).text = question.props.text
        findViewById<TextView>(R.id.teldaro_question_caption).apply {
            text = properties?.captionText
            // Set to GONE rather than just given empty text, so a question without a caption
            // leaves no gap.
            visibility = if (properties?.captionText == null) View.GONE else View.VISIBLE
        }
        val answers = findViewById<LinearLayout>(R.id.teldaro_question_answers)
        val openText = findViewById<EditText>(R.id.teldaro_question_open_text)
        val submit = findViewById<Button>(R.id.teldaro_question_submit)
        properties?.buttonText?.let { submit.text = it }
        tint(submit)
        val options = question.props.options.orEmpty()
        when (question.type) {
            QuestionType.SINGLE_CHOICE, QuestionType.RATING -> {
                if (question.type == QuestionType.RATING) answers.orientation = HORIZONTAL
                // Rating buttons get width 0 and weight 1 in a horizontal row, so five options
                // each take a fifth of the row.
                options.forEach { option ->
                    answers.addView(Button(context).apply {
                        text = option.label
                        tint(this)
                        setOnClickListener { answer(option) }
                    }, LayoutParams(if (question.type == QuestionType.RATING) 0 else LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1f))
                }
            }
            QuestionType.MULTIPLE_CHOICE -> {
                val checked = mutableListOf<Option>()
                options.forEach { option ->
                    answers.addView(CheckBox(context).apply {
                        text = option.label
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) checked.add(option) else checked.remove(option)
                        }
                    })
                }
                submit.visibility = View.VISIBLE
                submit.setOnClickListener {
                    // checked holds options in tap order, and filtering options by it returns them
                    // in question order: checking C then A answers [A, C]. With nothing checked,
                    // the tap does nothing.
                    if (checked.isNotEmpty()) answer(options.filter { it in checked })
                }
            }
            QuestionType.OPEN_TEXT -> {
                openText.visibility = View.VISIBLE
                openText.hint = properties?.openTextPlaceholder
                submit.visibility = View.VISIBLE
                submit.setOnClickListener {
                    // The text is trimmed first, so a text of only spaces is not sent.
                    val text = openText.text.toString().trim()
                    if (text.isNotEmpty()) answer(text)
                }
            }
        }
    }

    private fun answer(response: Any) {
        if (answered) return
        answered = true
        listener?.onResponseSeen(response, seenAt)
    }

    private fun tint(button: Button) {
        // An invalid color string makes parseColor throw; runCatching then keeps the button's own
        // tint.
        themeColor?.let { color ->
            runCatching { button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(color)) }
        }
    }
}
