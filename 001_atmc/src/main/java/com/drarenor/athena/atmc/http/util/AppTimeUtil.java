package com.drarenor.athena.atmc.http.util;

public class AppTimeUtil {

    public static void checkTimeRange(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
