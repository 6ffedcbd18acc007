package com.drarenor.athena.atmc.util;

public class PropertyPlaceholderUtil {

    public static String resolve(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
