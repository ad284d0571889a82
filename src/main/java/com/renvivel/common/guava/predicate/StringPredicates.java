/*
 * Supplies one shared predicate that accepts a string only when TextUtils.isEmpty is false, so
 * both null and "" are rejected.
 */
package com.renvivel.common.guava.predicate;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.common.base.Predicate;

public final class StringPredicates {

    public static Predicate<String> notEmpty() {
        return NotEmptyPredicate.INSTANCE;
    }

    private static final class NotEmptyPredicate implements Predicate<String> {
        /**
         * Stateless, so every call to notEmpty() returns this one instance.
         */
        static final NotEmptyPredicate INSTANCE = new NotEmptyPredicate();

        @Override
        public boolean apply(String input) {
            return !TextUtils.isEmpty(input);
        }

        @Override
        public String toString() {
            return "StringPredicates.notEmpty()";
        }
    }
}
