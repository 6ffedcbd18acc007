package com.galritor.agile.framework.core.dapper.alarm;

import com.galritor.agile.framework.meta.function.JaFunctionP;

/**
 * Where the framework's alarms go: one handler for plain alarms, one for throwables.
 */
public class JaAlarm {

    private static volatile JaFunctionP<String> alarmHandler;

    private static volatile JaFunctionP<String> throwableHandler;

    private JaAlarm() {
    }

    public static void setAlarmHandler(JaFunctionP<String> handler) {
        alarmHandler = handler;
    }

    public static void setThrowableHandler(JaFunctionP<String> handler) {
        throwableHandler = handler;
    }
}
