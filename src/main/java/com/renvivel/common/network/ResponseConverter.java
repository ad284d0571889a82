package com.renvivel.common.network;

/**
 * Turns the body of a response into the task's result.
 */
public interface ResponseConverter<T> {

    /**
     * Throwing is how a converter reports a body it cannot use.
     */
    T convert(String response) throws Exception;

    /**
     * Hands the body back as it is.
     */
    final class StringConverter implements ResponseConverter<String> {
        @Override
        public String convert(String response) {
            return response;
        }
    }
}
