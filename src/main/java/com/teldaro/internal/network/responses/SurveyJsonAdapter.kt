/*
 * Turns a survey JSON object into a Survey and writes one back out, using Moshi's streaming reader
 * and writer. fromJson matches each field name against a fixed table of eight names and hands the
 * value to the adapter for that field's type. It then builds the Survey through Kotlin's synthetic
 * defaults constructor. That constructor is looked up once by reflection and cached in
 * constructorRef. toJson writes the same eight names in the same order, with no defaults applied.
 */
package com.teldaro.internal.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SurveyJsonAdapter(moshi: Moshi) : JsonAdapter<Survey>() {
    /**
     * The position of each name here is the index selectName returns, so the order must match the
     * when branches in fromJson (unitId is 0, endCard is 7).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("unitId", "vid", "locale", "questions", "delay", "surveyId", "responseGroupUid", "endCard")
    /**
     * One nullable Int adapter serves unitId, delay and surveyId; the last argument only labels
     * the adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "unitId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "vid")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "locale")
    private val listOfQuestionAdapter: JsonAdapter<List<Question>> = moshi.adapter(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")
    private val nullableEndCardAdapter: JsonAdapter<EndCard?> = moshi.adapter(EndCard::class.java, emptySet(), "endCard")

    /**
     * Cached after the first fromJson; if two threads race, each may do the lookup and the last
     * write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<Survey>? = null

    override fun fromJson(reader: JsonReader): Survey {
        // Starts with every bit set; a set bit asks the constructor to use that parameter's
        // default value instead of the argument passed.
        var mask0 = -1
        var unitId: Int? = null
        var vid: String? = null
        var locale: String? = null
        var questions: List<Question>? = null
        var delay: Int? = null
        var surveyId: Int? = null
        var responseGroupUid: String? = null
        var endCard: EndCard? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> unitId = this.nullableIntAdapter.fromJson(reader)
                // An explicit JSON null for vid fails here; a missing vid fails later, when the
                // constructor arguments are built.
                1 -> vid = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vid", "vid", reader)
                2 -> locale = this.nullableStringAdapter.fromJson(reader)
                3 -> questions = this.listOfQuestionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questions", "questions", reader)
                4 -> delay = this.nullableIntAdapter.fromJson(reader)
                5 -> surveyId = this.nullableIntAdapter.fromJson(reader)
                6 -> responseGroupUid = this.nullableStringAdapter.fromJson(reader)
                7 -> {
                    endCard = this.nullableEndCardAdapter.fromJson(reader)
                    // endCard was present, so the constructor must not apply its default value
                    mask0 = mask0 and (1 shl 7).inv()
                }
                -1 -> {
                    // Names not in options are skipped with their values, so extra server fields
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The parameter list is the eight properties in declaration order, then the Int mask and
        // the marker type that Kotlin adds to constructors with default arguments.
        val localConstructor: Constructor<Survey> = this.constructorRef ?: Survey::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            String::class.java,
            String::class.java,
            List::class.java,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            String::class.java,
            EndCard::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // Optional fields that were absent stay null here; the trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
            unitId,
            vid ?: throw Util.missingProperty("vid", "vid", reader),
            locale,
            questions ?: throw Util.missingProperty("questions", "questions", reader),
            delay,
            surveyId,
            responseGroupUid,
            endCard,
            mask0,
            null
        )
    }

    /**
     * Null input throws rather than writing JSON null; callers wanting nulls must wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Survey?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("unitId")
        this.nullableIntAdapter.toJson(writer, value.unitId)
        writer.name("vid")
        this.stringAdapter.toJson(writer, value.vid)
        writer.name("locale")
        this.nullableStringAdapter.toJson(writer, value.locale)
        writer.name("questions")
        this.listOfQuestionAdapter.toJson(writer, value.questions)
        writer.name("delay")
        this.nullableIntAdapter.toJson(writer, value.delay)
        writer.name("surveyId")
        this.nullableIntAdapter.toJson(writer, value.surveyId)
        writer.name("responseGroupUid")
        this.nullableStringAdapter.toJson(writer, value.responseGroupUid)
        writer.name("endCard")
        this.nullableEndCardAdapter.toJson(writer, value.endCard)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Survey)"
    }
}
