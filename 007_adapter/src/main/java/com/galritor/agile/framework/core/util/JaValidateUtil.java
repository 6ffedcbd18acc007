package com.galritor.agile.framework.core.util;

import com.galritor.agile.framework.meta.exception.JaException;

import java.util.List;
import java.util.function.Supplier;

/**
 * Checks that throw a JaException carrying the message.
 */
public class JaValidateUtil {

    private JaValidateUtil() {
    }

    /**
     * Throws when the condition is true.
     */
    public static void isTrue(boolean condition, Supplier<String> message) {
        if (condition) {
            throw new JaException().buildCodeMsg(message.get());
        }
    }

    public static void notNull(Object o, Supplier<String> message) {
        isTrue(null == o, message);
    }

    /**
     * The message is a String.format pattern filled with the supplied arguments.
     */
    public static void notNull(Object o, Supplier<String> format, Supplier<List<?>> args) {
        isTrue(null == o, () -> String.format(format.get(), args.get().toArray()));
    }
}
