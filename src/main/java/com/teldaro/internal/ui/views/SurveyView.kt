/*
 * Shows a survey one question at a time in a frame container. A row of page dots marks the current
 * question in the theme color, and an end card follows the last question. showSurvey stores the
 * questions, which builds the dots, then showPage builds the first page directly or fades the old
 * page out and builds the next. Each answer comes back through onResponseSeen, and the
 * SurveyCallback picks the next index. An index outside the questions shows the end card, or
 * closes the survey when there is none. After an end card appears, the survey closes itself one
 * second later through a weakly held callback.
 */
package com.teldaro.internal.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.teldaro.R
import com.teldaro.core.analytics.AnalyticsEvent
import com.teldaro.core.analytics.tracking.Analytics
import com.teldaro.internal.network.NetworkEvent
import com.teldaro.internal.network.responses.EndCard
import com.teldaro.internal.network.responses.Question
import java.lang.ref.WeakReference

class SurveyView : BaseLayoutView, SurveyResponseListener {

    var surveyCallback: SurveyCallback? = null

    /**
     * The field is stored even when out of range, such as -1 for the end card. Only in-range
     * values retint the dots: all go grey, then the one at the index takes the theme color.
     */
    private var questionIndex = 0
        set(value) {
            field = value
            if (!questions.indices.contains(value)) return
            pageDots.forEach { imageView ->
                imageView.imageTintList = ColorStateList.valueOf(defaultPageIconColor)
            }
            try {
                // themeColor is a color string; if it does not parse, the error is reported and
                // the current dot stays grey.
                pageDots[value].imageTintList = ColorStateList.valueOf(Color.parseColor(themeColor))
            } catch (e: Exception) {
                NetworkEvent().reportError(e)
            }
        }
    private var questions: List<Question> = emptyList()
        set(value) {
            field = value
            // Dots are appended for the new list, one per question, before the layout is
            // refreshed.
            createPageDots(value)
            refreshLayout()
        }
    private var endCard: EndCard? = null

    private var currentView: View? = null
    var themeColor = defaultThemeColor()
    private val pageDots = mutableListOf<ImageView>()
    // Index shown when the callback does not provide a next page
    private val defaultIndex = -1
    /**
     * Lazy because the color lookup needs the view's context, which is only read on first use.
     */
    private val defaultPageIconColor by lazy {
        resolveGreyColor()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getRootLayoutToInflate(): Int {
        return R.layout.teldaro_view_survey
    }

    override fun setupCloseButton(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {

        val closeButton = findViewById<MaterialButton>(R.id.teldaro_close_button)
        // Disabling the button stops repeated taps from closing more than once. A close is only
        // requested while a question is shown, passing that question's name.
        closeButton.setOnClickListener { view ->
            view.isEnabled = false
            when (currentView) {
                is QuestionView -> surveyCallback?.closeSurvey(
                    (currentView as? QuestionView)?.question?.name
                )
                else -> {}
            }
        }
    }

    private fun createPageDots(questions: List<Question>) {
        // Dots go into pageDots and the container in the same order, so dot i belongs to question
        // i; only the first starts in the theme color.
        repeat(questions.size) {
            val imageView = ImageView(context)
            imageView.setImageDrawable(context.getDrawable(R.drawable.teldaro_page_dot_icon))

            if (it == 0) {
                try {
                    imageView.imageTintList = ColorStateList.valueOf(Color.parseColor(themeColor))
                } catch (e: Exception) {
                    NetworkEvent().reportError(e)
                }
            } else {
                imageView.imageTintList = ColorStateList.valueOf(defaultPageIconColor)
            }
            pageDots.add(imageView)

            findViewById<LinearLayout>(R.id.teldaro_page_control_container).addView(imageView)
        }
    }

    fun showSurvey(currentIndex: Int, questions: List<Question>, endCard: EndCard?) {
        // questions must be set before showPage, because the questionIndex setter checks the index
        // against this list to tint the dots.
        this.questions = questions
        this.endCard = endCard
        showPage(currentIndex, currentView, questions, endCard)
    }

    private fun showPage(index: Int, currentView: View?, questions: List<Question>, endCard: EndCard?) {
        questionIndex = index
        // The first page appears at once; later pages go through the fade transition.
        when (currentView) {
            null -> {
                createPage(index, questions, endCard)
            }

            else -> {
                transitionToPage(index, currentView, questions, endCard)
            }
        }
    }

    private fun transitionToPage(index: Int, currentView: View, questions: List<Question>, endCard: EndCard?) {
        if (currentView is QuestionView) {
            // Detaching the callback stops the outgoing question from reporting more answers while
            // it fades out.
            currentView.setQuestionCallback(null)
        }
        // Runs after the 200 ms fade-out: it hides the old view and builds the new page. It then
        // fades the whole survey view from alpha 0 back to 1 over 200 ms after a 200 ms delay.
        val runnable = Runnable {
            currentView.visibility = View.GONE
            createPage(index, questions, endCard)
            this@SurveyView.alpha = 0F
            this@SurveyView.visibility = View.VISIBLE

            this@SurveyView.animate()
                .alpha(1F)
                .setDuration(200L)
                .setStartDelay(200L)
                .start()
        }

        currentView.animate()
            .alpha(0F)
            .setDuration(200L)
            .withEndAction(runnable)
            .start()
    }

    private fun createPage(index: Int, questions: List<Question>, endCard: EndCard?): View? {
        // With 3 questions, index 2 builds a QuestionView, while index 3 or -1 builds the end card
        // when one exists; otherwise viewToAdd is null.
        val viewToAdd = when {
            questions.indices.contains(index) -> {
                QuestionView(context).apply {
                    setQuestionCallback(this@SurveyView)
                    setThemeColor(this@SurveyView.themeColor)
                    setQuestion(questions[index])
                }
            }
            endCard != null -> {
                EndCardView(context).apply {
                    setThemeColor(this@SurveyView.themeColor)
                    setEndCard(endCard)
                }
            }
            else -> null
        }
        if (viewToAdd == null) {
            // With neither a question nor an end card left, the survey is closed and currentView
            // keeps its old value.
            surveyCallback?.closeSurvey(null)
            return null
        }
        findViewById<FrameLayout>(R.id.teldaro_view_container).addView(
            viewToAdd
        )
        currentView = viewToAdd

        when (viewToAdd) {
            is EndCardView -> {
                val pageControlContainer =
                    findViewById<LinearLayout>(R.id.teldaro_page_control_container)
                // INVISIBLE rather than GONE, so the dots and close button keep their space in the
                // layout.
                pageControlContainer.visibility = View.INVISIBLE

                val closeButton =
                    findViewById<MaterialButton>(R.id.teldaro_close_button)
                closeButton.visibility = View.INVISIBLE

                // The delayed task holds the callback only weakly, so the pending close does not
                // keep the callback alive.
                val surveyCallbackWeakReference = WeakReference(surveyCallback)

                Analytics.startTimer(AnalyticsEvent.FINISH_SURVEY_TO_SURVEY_CLOSED)
                // The timer started above is stopped in SurveyCloseTask, one second after the end
                // card appears, on the looper of the calling thread.
                Handler().postDelayed(SurveyCloseTask(surveyCallbackWeakReference), 1000L)
            }
            is QuestionView -> {
                viewToAdd.question?.let { question ->
                    surveyCallback?.onQuestionShown(question.name)
                }
            }
        }

        return viewToAdd
    }

    override fun onResponseSeen(response: Any, seenAt: Long) {
        // A null result, which includes the case of no callback being set, is treated as the end
        // of the questions.
        when (val nextIndex = surveyCallback?.onResponse(questionIndex, response, seenAt)) {
            null -> showPage(defaultIndex, currentView, questions, endCard)
            else -> showPage(nextIndex, currentView, questions, endCard)
        }
    }

    private fun resolveGreyColor(): Int {
        return ContextCompat.getColor(context, R.color.teldaro_grey)
    }

    // Closes the survey after the end card has been shown for a while
    private class SurveyCloseTask(
        private val reference: WeakReference<SurveyCallback?>
    ) : Runnable {
        override fun run() {
            // If the callback has already been collected, no close is sent, but the timer is still
            // stopped.
            reference.get()?.closeSurvey(null)
            Analytics.stopTimer(AnalyticsEvent.FINISH_SURVEY_TO_SURVEY_CLOSED)
        }
    }
}
