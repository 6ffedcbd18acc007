package com.galritor.agile.framework.core.util.concurrent;

import java.util.function.Supplier;

/**
 * A ThreadLocal that can create its value on demand through getNotNull.
 */
public class JaThreadLocal<T> extends ThreadLocal<T> {

    private final Supplier<T> creator;

    public JaThreadLocal() {
        this(null);
    }

    public JaThreadLocal(Supplier<T> creator) {
        this.creator = creator;
    }

    /**
     * The thread's value, created and set first when absent and a creator was given.
     */
    public T getNotNull() {
        T value = get();
        if (null == value && null != creator) {
            value = creator.get();
            set(value);
        }
        return value;
    }
}
