package com.drarenor.athena.atmc.util;

public class ClassResourceUtil {

    public static String readFile(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
