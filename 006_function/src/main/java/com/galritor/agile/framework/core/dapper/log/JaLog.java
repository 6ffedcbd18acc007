/*
 * Static facade over two slf4j loggers: info, warn and error go to the logger named after JaLog,
 * while biz writes at info level to the separate logger JaLog.biz, so the logging configuration
 * can route it apart.
 */
package com.galritor.agile.framework.core.dapper.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The framework's log, with slf4j "{}" formats; biz goes to its own logger.
 */
public class JaLog {

    private static final Logger log = LoggerFactory.getLogger(JaLog.class);

    private static final Logger bizLog = LoggerFactory.getLogger("JaLog.biz");

    private JaLog() {
    }

    public static Logger get() {
        return log;
    }

    public static void info(String format, Object... args) {
        log.info(format, args);
    }

    public static void warn(String format, Object... args) {
        log.warn(format, args);
    }

    public static void error(String format, Object... args) {
        log.error(format, args);
    }

    public static void biz(String format, Object... args) {
        bizLog.info(format, args);
    }
}
