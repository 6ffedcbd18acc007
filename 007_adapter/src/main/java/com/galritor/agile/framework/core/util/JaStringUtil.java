/*
 * Null-tolerant string checks and UTF-8 encoding; null counts as empty in every check.
 */
package com.galritor.agile.framework.core.util;

import java.nio.charset.StandardCharsets;

public class JaStringUtil {

    private JaStringUtil() {
    }

    public static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Empty also when only whitespace.
     */
    public static boolean isSafeEmpty(String s) {
        // trim strips leading and trailing chars up to U+0020, so null, "" and " \t " all count as
        // empty.
        return null == s || s.trim().isEmpty();
    }

    public static boolean isSafeNotEmpty(String s) {
        return !isSafeEmpty(s);
    }

    /**
     * UTF-8 bytes; null for null.
     */
    public static byte[] getBytes(String s) {
        return null == s ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
