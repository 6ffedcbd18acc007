/*
 * Makes random ids of decimal digits.
 */
package com.galritor.agile.framework.core.util.algorithm.id;

import java.util.concurrent.ThreadLocalRandom;

public class JaUUID {

    private JaUUID() {
    }

    /**
     * A random id of 19 digits.
     */
    public static String UUID19() {
        // nextLong yields 0 to Long.MAX_VALUE - 1, at most 19 digits; %019d zero-pads, so 42
        // becomes 0000000000000000042.
        return String.format("%019d", ThreadLocalRandom.current().nextLong(Long.MAX_VALUE));
    }
}
