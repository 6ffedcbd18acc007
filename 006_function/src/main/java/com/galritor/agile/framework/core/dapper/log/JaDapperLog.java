/*
 * Writes one line per finished span: at info with the result on success, at error with the
 * throwable otherwise.
 */
package com.galritor.agile.framework.core.dapper.log;

import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;

import java.util.Arrays;

/**
 * Logs a finished span: kind, id, time taken, arguments and result, or the throwable.
 */
public class JaDapperLog {

    private JaDapperLog() {
    }

    public static void response(RespSpan respSpan) {
        NodeSpan nodeSpan = respSpan.getNodeSpan();
        // Measured from when the RespSpan was built to now, so in JaDapper it covers the body's
        // run.
        long cost = System.currentTimeMillis() - respSpan.getStartTime();
        String kind = null == nodeSpan.getNodeKind() ? null : nodeSpan.getNodeKind().getName();
        // deepToString also prints nested arrays; null arguments log as an empty string.
        String args = null == respSpan.getArgs() ? "" : Arrays.deepToString(respSpan.getArgs());
        if (null == respSpan.getThrowable()) {
            JaLog.info("[dapper] {} {} {}ms args:{} result:{}", kind, nodeSpan.getId(), cost, args, respSpan.getResult());
        } else {
            // The throwable comes after the four placeholders, so slf4j logs it as the exception
            // with its stack trace.
            JaLog.error("[dapper] {} {} {}ms args:{}", kind, nodeSpan.getId(), cost, args, respSpan.getThrowable());
        }
    }
}
