/*
 * Null-to-empty helpers: toEmpty delegates to Strings.nullToEmpty for strings and to
 * MoreCollections.nullToEmpty for lists; EMPTY_URI is a URI built from "".
 */
package com.renvivel.perfectlib.ymk.utility;

import com.renvivel.common.utility.MoreCollections;
import com.renvivel.thirdparty.com.google.common.base.Strings;

import java.net.URI;
import java.util.List;

public class Nulls {

    public static final URI EMPTY_URI = URI.create("");

    public static String toEmpty(String str) {
        return Strings.nullToEmpty(str);
    }

    public static <E> List<E> toEmpty(List<E> list) {
        return MoreCollections.nullToEmpty(list);
    }
}
