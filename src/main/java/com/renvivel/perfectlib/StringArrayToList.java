/*
 * Stateless RxJava Function, shared as one instance, that turns a String array into a List.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.Arrays;

final class StringArrayToList implements Function
{
    private static final StringArrayToList INSTANCE = new StringArrayToList();

    private StringArrayToList()
    {
    }

    public static Function create()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object s) {
        // Arrays.asList returns a fixed-size list backed by the array, so writes show through to
        // the array and add or remove throw.
        return Arrays.asList((String[]) s);
    }
}
