/*
 * Holds the answers to one survey question as an unmodifiable list and serializes them with the
 * shared Gson instance as a JSON array of strings.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;

import java.util.List;

@Keep
@KeepPublicClassMembers
public final class SurveyAnswer {
    private final List<String> answers;

    /**
     * Create a new {@code SurveyAnswer} instance.
     *
     * @param answers list of answers
     */
    public SurveyAnswer(List<String> answers) {
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
        // reach this object, and a null element throws a NullPointerException.
        this.answers = ImmutableList.copyOf(answers);
    }

    String toJson() {
        // The anonymous TypeToken keeps the List<String> element type at runtime, so answers "a"
        // and "b" serialize to ["a","b"].
        return GsonHelper.GSON.toJson(answers, new TypeToken<List<String>>() {
        }.getType());
    }
}
