package com.galritor.agile.framework.core.util;

import com.galritor.agile.framework.core.dapper.log.JaLog;

import org.slf4j.helpers.MessageFormatter;

public class JaThrowableUtil {

    private JaThrowableUtil() {
    }

    /**
     * Logs the formatted message and throws it as a RuntimeException.
     */
    public static void throwRunLog(String format, Object... args) {
        String message = MessageFormatter.arrayFormat(format, args).getMessage();
        JaLog.error(message);
        throw new RuntimeException(message);
    }
}
