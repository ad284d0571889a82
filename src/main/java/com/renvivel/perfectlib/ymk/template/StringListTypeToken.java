package com.renvivel.perfectlib.ymk.template;

import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a JSON array of strings.
 */
final class StringListTypeToken extends TypeToken<List<String>> {
}
