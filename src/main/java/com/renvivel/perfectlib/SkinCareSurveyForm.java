/*
 * Wraps a parsed survey page and exposes its texts, questions and options in one chosen language.
 * The constructor normalizes the requested language code and, through pickLang, picks the
 * page-level language entry, falling back to the page's default language. The same requested and
 * default codes are passed down to each Question and from there to each Option, so every level
 * resolves its own langs map on its own. The question and option lists are built once, at
 * construction, and the getters only read the fields chosen there.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.gson.JsonElement;
import com.renvivel.thirdparty.com.google.gson.JsonNull;
import com.renvivel.thirdparty.io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
@KeepPublicClassMembers
public final class SkinCareSurveyForm implements SurveyForm {

    final Page page;
    private final Page.Lang lang;
    private final List<Question> questions;

    SkinCareSurveyForm(Page page, String languageCode) {
        this.page = Objects.requireNonNull(page);

        Objects.requireNonNull(languageCode, "languageCode can't be null");
        // Underscores become hyphens before any lookup, so "en_US" is looked up as "en-US" at
        // page, question and option level alike.
        final String normalizedLanguageCode = languageCode.replace('_', '-');

        // The default code is required here because every pickLang call, down to each option,
        // falls back to it.
        final String defaultLanguageCode = Objects.requireNonNull(page.defLang, "default language code can't be null");
        this.lang = pickLang(page.langs, normalizedLanguageCode, defaultLanguageCode);

        // Builds the questions synchronously and in element order; an exception thrown while
        // building any Question, such as a missing default language, leaves the form unbuilt, and
        // an empty elements list gives an empty question list.
        this.questions = Observable.fromIterable(page.elements)
                .map(e -> new Question(e, normalizedLanguageCode, defaultLanguageCode))
                .toList().blockingGet();
    }

    // Shared by all three Lang levels, so a lookup rule changed here changes all of them. Keys
    // must match exactly: with langs holding "en-US" and "ja", a request for "fr-FR" with default
    // "en-US" returns the "en-US" entry. A key mapped to null counts as missing, and if the
    // default is missing too a NullPointerException names the code and the map.
    private static <V> V pickLang(Map<String, V> langs, String languageCode, String defaultLanguageCode) {

        V lang = langs.get(languageCode);
        if (lang != null) {
            return lang;
        }

        lang = langs.get(defaultLanguageCode);
        return Objects.requireNonNull(lang, "can not get default language '" + defaultLanguageCode + "' from " + langs);
    }

    /**
     * Returns the localized survey title.
     */
    public String getTitle() {
        // Every text getter in this file passes its field through Nulls.toEmpty instead of
        // returning the field directly.
        return Nulls.toEmpty(lang.title);
    }

    /**
     * Returns the localized "previous question" button text.
     */
    public String getPreviousButtonText() {
        return Nulls.toEmpty(lang.prevBtn);
    }

    /**
     * Returns the localized "next question" button text.
     */
    public String getNextButtonText() {
        return Nulls.toEmpty(lang.nextBtn);
    }

    /**
     * Returns the localized "complete" button text.
     */
    public String getDoneButtonText() {
        return Nulls.toEmpty(lang.doneBtn);
    }

    /**
     * Returns the localized question text.
     */
    public String getQuestionText() {
        return Nulls.toEmpty(lang.question);
    }

    /**
     * Returns all questions in the survey.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    // Gson-bound mirrors of the survey JSON. Each no-arg constructor sets the value a field keeps
    // when the input omits it, since these final fields are assigned nowhere else.
    @Gsonlizable
    static final class Page {

        final long surveyId;
        final String title;
        final List<String> allLangs;
        final String defLang;
        final String description;
        final Map<String, Lang> langs;
        final JsonElement setting;
        final List<Element> elements;
        final JsonElement fontMapping;

        @SuppressWarnings("unused")
        Page() {
            this.surveyId = 0;
            this.title = "";
            this.allLangs = Collections.emptyList();
            this.defLang = "";
            this.description = "";
            this.langs = Collections.emptyMap();
            this.setting = JsonNull.INSTANCE;
            this.elements = Collections.emptyList();
            // Reuses the JsonNull instance just assigned to setting, so both fields start as JSON
            // null.
            this.fontMapping = setting;
        }

        @Gsonlizable
        static final class Lang {

            final String title;
            final String prevBtn;
            final String nextBtn;
            final String doneBtn;
            final String question;

            @SuppressWarnings("unused")
            Lang() {
                this.title = "";
                this.prevBtn = "";
                this.nextBtn = "";
                this.doneBtn = "";
                this.question = "";
            }
        }

        @Gsonlizable
        static final class Element {

            final long id;
            final String type;
            final String title;
            final Map<String, Lang> langs;
            final boolean isRequired;
            final JsonElement minOptions;
            final JsonElement maxOptions;
            final List<Option> options;

            @SuppressWarnings("unused")
            Element() {
                this.id = -1;
                this.type = "";
                this.title = "";
                this.langs = Collections.emptyMap();
                this.isRequired = false;
                this.minOptions = JsonNull.INSTANCE;
                // Like setting and fontMapping above, both option bounds start as the same
                // JsonNull value.
                this.maxOptions = minOptions;
                this.options = Collections.emptyList();
            }

            @Gsonlizable
            static final class Lang {

                final String title;
                final String description;

                @SuppressWarnings("unused")
                Lang() {
                    this.title = "";
                    this.description = "";
                }
            }

            @Gsonlizable
            static final class Option {

                final long id;
                final String title;
                final Map<String, Lang> langs;
                final boolean isFreeText;

                @SuppressWarnings("unused")
                Option() {
                    // When the input has no id, -1 stays and getId reports "-1".
                    this.id = -1;
                    this.title = "";
                    this.langs = Collections.emptyMap();
                    this.isFreeText = false;
                }

                @Gsonlizable
                static final class Lang {

                    final String title;

                    @SuppressWarnings("unused")
                    Lang() {
                        this.title = "";
                    }
                }
            }
        }
    }

    /**
     * The survey question option.
     */
    @Keep
    @KeepPublicClassMembers
    public final static class Option {

        private final String idText;
        private final Page.Element.Option.Lang lang;

        Option(Page.Element.Option option, String languageCode, String defaultLanguageCode) {
            // The id is formatted once here, so 42 becomes "42"; Long.toString never returns null.
            this.idText = Long.toString(option.id);
            // Option titles fall back on their own: an option with no entry for the requested code
            // shows its default-language title even if the page and question matched the requested
            // code.
            this.lang = pickLang(option.langs, languageCode, defaultLanguageCode);
        }

        /**
         * Gather the unique id for this option.
         */
        public String getId() {
            return Nulls.toEmpty(idText);
        }

        /**
         * Gather the localized title for this option.
         */
        public String getTitle() {
            return Nulls.toEmpty(lang.title);
        }
    }

    /**
     * The survey question.
     */
    @Keep
    @KeepPublicClassMembers
    public final static class Question {

        private final Page.Element element;
        private final Page.Element.Lang lang;
        private final List<Option> options;

        Question(Page.Element element, String languageCode, String defaultLanguageCode) {
            this.element = element;
            // The question's text is resolved separately from the page's, so a question lacking
            // the requested language falls back to the default while the page header may not.
            this.lang = pickLang(element.langs, languageCode, defaultLanguageCode);
            // Options keep the order of element.options, and the same requested and default codes
            // are passed down unchanged.
            this.options = Observable.fromIterable(element.options)
                    .map(e -> new Option(e, languageCode, defaultLanguageCode))
                    .toList().blockingGet();
        }

        /**
         * Gets the question type.
         */
        public SurveyQuestionType getType() {
            // The type string is mapped through SurveyQuestionType.fromValue on every call rather
            // than stored.
            return SurveyQuestionType.fromValue(element.type);
        }

        /**
         * Gets the localized question title.
         */
        public String getTitle() {
            return Nulls.toEmpty(lang.title);
        }

        /**
         * Gets the localized question description.
         */
        public String getDescription() {
            return Nulls.toEmpty(lang.description);
        }

        /**
         * Is answer required.
         */
        public boolean isRequired() {
            // Read straight from the parsed element, so it is false when the input leaves the flag
            // out.
            return element.isRequired;
        }

        /**
         * Returns the question's options.
         */
        public List<Option> getOptions() {
            return options;
        }
    }
}
