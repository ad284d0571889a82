package com.renvivel.common.reflect;

import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.java7.Objects;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Proxies {

    /**
     * Wraps a callback so that whatever it throws goes to the calling thread's uncaught-exception
     * handler instead of unwinding into the SDK code that called it. A null callback stays null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T dispatchUncaughtException(Class<T> type, final T delegate) {
        // A null type fails even when the delegate is null.
        Objects.requireNonNull(type);
        if (delegate == null) {
            return null;
        }
        // The proxy is defined in the type's class loader, so the interface must be visible from
        // it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    // Object methods such as equals, hashCode and toString also go through here to
                    // the delegate.
                    return method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    // Unwraps to the callback's own throwable; the wrapper is passed on only when
                    // it has no cause.
                    Threads.dispatchUncaughtException(e.getCause() != null ? e.getCause() : e);
                    // The callbacks wrapped here return nothing.
                    return null;
                }
            }
        });
    }

    private Proxies() {
    }
}
