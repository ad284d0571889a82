/*
 * Shows a survey as a dialog. newInstance packs the survey's questions, end card, ids and vid into
 * the fragment's arguments; onCreateView reads the questions back and creates the SurveyView, and
 * onViewCreated starts it at page 0. The view then calls back through SurveyCallback. Each answer
 * becomes a JSON record for TeldaRo.recordResponse, and any dismissal reports didFinish.
 */
package com.teldaro.internal.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import com.teldaro.R
import com.teldaro.TeldaRo
import com.teldaro.internal.network.responses.EndCard
import com.teldaro.internal.network.responses.Option
import com.teldaro.internal.network.responses.Question
import com.teldaro.internal.network.responses.Survey
import com.teldaro.internal.ui.views.SurveyCallback
import com.teldaro.internal.ui.views.SurveyView
import org.json.JSONArray
import org.json.JSONObject

/**
 * The dialog that shows a survey in a SurveyView (under a Material Components theme, which its
 * close button needs), sends each answer to the server and tells TeldaRo when it is over.
 */
class SurveyFragment : DialogFragment(), SurveyCallback {
    private val fragmentCallback: FragmentCallback = TeldaRo
    private lateinit var questions: List<Question>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which happens after onCreate, for the
        // no-title style and the theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.Theme_TeldaRo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        // A Bundle without the list gives an empty question list. questions must be set here
        // because onViewCreated and onResponse both read it.
        questions = BundleCompat.getParcelableArrayList(arguments, QUESTIONS, Question::class.java).orEmpty()
        return SurveyView(inflater.context).also { it.surveyCallback = this }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val endCard = BundleCompat.getParcelable(requireArguments(), END_CARD, EndCard::class.java)
        (view as SurveyView).showSurvey(0, questions, endCard)
    }

    override fun closeSurvey(questionName: Int?) {
        // The isAdded check skips a fragment that is no longer attached. dismissAllowingStateLoss
        // still works after the host has saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs whether the dialog was closed by the visitor, by closeSurvey or by the system.
        fragmentCallback.didFinish()
    }

    override fun onQuestionShown(questionName: Int) {}

    override fun onResponse(questionIndex: Int, response: Any, seenAt: Long): Int {
        val arguments = requireArguments()
        val question = questions[questionIndex]
        // Example: a multiple-choice answer of two Options with values "a" and "c" becomes the
        // JSON array ["a","c"]; an open-text String passes through toString unchanged.
        val answer = when (response) {
            is Option -> response.value
            is List<*> -> JSONArray(response.map { (it as Option).value })
            else -> response.toString()
        }
        // containsKey tells an unset id apart from 0, since getInt returns 0 for a missing key.
        // JSONObject.put with a null value leaves the name out of the record.
        TeldaRo.recordResponse(JSONObject()
            .put("surveyId", if (arguments.containsKey(SURVEY_ID)) arguments.getInt(SURVEY_ID) else null)
            .put("unitId", if (arguments.containsKey(UNIT_ID)) arguments.getInt(UNIT_ID) else null)
            .put("responseGroupUid", arguments.getString(RESPONSE_GROUP_UID))
            .put("vid", arguments.getString(VID))
            .put("question", question.name)
            .put("unit", question.unit)
            .put("answer", answer)
            .put("seenAt", seenAt)
            .put("answeredAt", System.currentTimeMillis()))
        // With three questions, answering index 2 returns 3, which is one past the last question.
        return questionIndex + 1
    }

    companion object {
        const val TAG = "TeldaRoSurvey"
        private const val QUESTIONS = "questions"
        private const val END_CARD = "endCard"
        private const val SURVEY_ID = "surveyId"
        private const val UNIT_ID = "unitId"
        private const val RESPONSE_GROUP_UID = "responseGroupUid"
        private const val VID = "vid"

        fun newInstance(survey: Survey): SurveyFragment = SurveyFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(QUESTIONS, ArrayList(survey.questions))
                putParcelable(END_CARD, survey.endCard)
                survey.surveyId?.let { putInt(SURVEY_ID, it) }
                survey.unitId?.let { putInt(UNIT_ID, it) }
                putString(RESPONSE_GROUP_UID, survey.responseGroupUid)
                putString(VID, survey.vid)
            }
        }
    }
}
