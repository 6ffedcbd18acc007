package com.drarenor.athena.atmc.util;

public class RandomUtil {

    public static String genRandomStr(int arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
