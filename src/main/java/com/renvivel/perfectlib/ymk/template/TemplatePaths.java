/*
 * Converts string lists to and from JSON text through Gson and to and from org.json JSONArray,
 * dropping empty elements along the way. Null or empty input gives an empty list, an empty array,
 * or "" instead of an exception.
 */
package com.renvivel.perfectlib.ymk.template;

import android.text.TextUtils;

import com.renvivel.common.guava.predicate.StringPredicates;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.gson.Gson;
import com.renvivel.thirdparty.com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public final class TemplatePaths {
    private static final Gson gson = new GsonBuilder().create();
    /**
     * The generic List<String> type passed to both toJson and fromJson, so the two directions use
     * the same element type.
     */
    private static final Type stringListType = new StringListTypeToken().getType();

    public static String toJsonString(List<String> list) {
        // Filtering with StringPredicates.notEmpty happens before serialization, so the JSON text
        // omits those elements.
        List<String> listWithoutEmptyElements = FluentIterable.from(list)
                .filter(StringPredicates.notEmpty()).toList();
        return gson.toJson(listWithoutEmptyElements, stringListType);
    }

    /**
     * Wraps one non-empty string as a single-element array; null or "" yields an empty array.
     */
    public static JSONArray toJSONArray(String str) {
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(str)) {
            array.put(str);
        }
        return array;
    }

    public static String optFirstElement(JSONArray array) {
        if (array == null) {
            return "";
        }

        String result = array.optString(0); // returns empty string if missing
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return "";
        }
    }

    public static List<String> jsonStringToStringList(String str) {
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }
        // Malformed JSON propagates Gson's exception because nothing here catches it; the literal
        // "null" parses to null, which is handled below.
        List<String> list = gson.fromJson(str, stringListType);
        if (list == null) {
            return Collections.emptyList();
        }
        return FluentIterable.from(list).filter(StringPredicates.notEmpty()).toList();
    }

    public static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<String>();
        final int len = array.length();
        for (int index = 0; index < len; ++index) {
            // optString turns non-string elements into their string form and gives "" for missing
            // ones, which the emptiness check then drops.
            String element = array.optString(index);
            if (!TextUtils.isEmpty(element)) {
                list.add(element);
            }
        }
        return list;
    }

}
