/*
 * Holds the one static notice handler; it is volatile, so a handler set on one thread is seen by
 * the others.
 */
package com.galritor.agile.framework.core.dapper.alarm;

import com.galritor.agile.framework.meta.function.JaFunctionP;

/**
 * Where the framework's notices go.
 */
public class JaNotify {

    private static volatile JaFunctionP<String> notifyHandler;

    private JaNotify() {
    }

    public static void setNotifyHandler(JaFunctionP<String> handler) {
        notifyHandler = handler;
    }
}
