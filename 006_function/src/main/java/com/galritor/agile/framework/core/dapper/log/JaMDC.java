package com.galritor.agile.framework.core.dapper.log;

import java.util.UUID;

import org.slf4j.MDC;

/**
 * The trace and request ids of the current thread, in the log's MDC; the keys are also the header names
 * that carry them between services.
 */
public class JaMDC {

    public static final String TraceId = "ja_trace_id";

    public static final String RequestId = "ja_request_id";

    private JaMDC() {
    }

    public static String createTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void put(String traceId) {
        MDC.put(TraceId, traceId);
    }

    public static void putRequestId(String requestId) {
        MDC.put(RequestId, requestId);
    }

    public static String get() {
        return MDC.get(TraceId);
    }

    public static void remove() {
        MDC.remove(TraceId);
        MDC.remove(RequestId);
    }
}
