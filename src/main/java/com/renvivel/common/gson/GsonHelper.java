/*
 * Holds two shared Gson instances: a default one, and one that writes null or empty strings as
 * JSON null. It also has helpers that read a JSON stream into a class, or that pull a typed value
 * out of a JsonObject and fall back to a default instead of throwing.
 */
package com.renvivel.common.gson;

import com.renvivel.common.io.IO;
import com.renvivel.thirdparty.com.google.gson.Gson;
import com.renvivel.thirdparty.com.google.gson.GsonBuilder;
import com.renvivel.thirdparty.com.google.gson.JsonElement;
import com.renvivel.thirdparty.com.google.gson.JsonObject;
import com.renvivel.thirdparty.com.google.gson.JsonPrimitive;
import com.renvivel.thirdparty.com.google.gson.JsonSerializationContext;
import com.renvivel.thirdparty.com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public final class GsonHelper {

    private static final StringAdapter STRING_ADAPTER = new StringAdapter();

    public static final Gson GSON = new GsonBuilder().create();

    public static final Gson GSON_NO_EMPTY_STRING = new GsonBuilder().registerTypeAdapter(String.class, STRING_ADAPTER).create();

    /**
     * The reader is always closed, and closing an InputStreamReader also closes the given stream.
     */
    public static <T> T load(final InputStream inputStream, final Class<T> clz) {
        final InputStreamReader inputStreamReader = IO.newReader(inputStream);
        try {
            return GSON.fromJson(inputStreamReader, clz);
        } finally {
            IO.closeNoThrow(inputStreamReader);
        }
    }

    /**
     * Any exception yields defValue. For example, a JSON null under the key makes getAsString
     * throw, and so does a null jsonObject.
     */
    public static String getString(JsonObject jsonObject, String key, String defValue) {
        try {
            return jsonObject.has(key) ? jsonObject.get(key).getAsString() : defValue;
        } catch (Throwable ignore) {
            return defValue;
        }
    }

    /**
     * A string primitive is parsed, so {"n":"12"} gives 12, while {"n":"abc"} throws inside and
     * gives defValue.
     */
    public static int getInt(JsonObject jsonObject, String key, int defValue) {
        try {
            return jsonObject.has(key) ? jsonObject.get(key).getAsInt() : defValue;
        } catch (Throwable ignore) {
            return defValue;
        }
    }

    public static float getFloat(JsonObject jsonObject, String key, float defValue) {
        try {
            return jsonObject.has(key) ? jsonObject.get(key).getAsFloat() : defValue;
        } catch (Throwable ignore) {
            return defValue;
        }
    }

    /**
     * Registered only on GSON_NO_EMPTY_STRING, where "" and null both serialize to JSON null.
     */
    static class StringAdapter implements JsonSerializer<String> {

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            //serialize empty to null
            if (src == null || src.isEmpty()) {
                return null;
            }
            return new JsonPrimitive(src);
        }
    }

}
