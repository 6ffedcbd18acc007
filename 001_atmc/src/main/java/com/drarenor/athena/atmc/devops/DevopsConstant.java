/*
 * Groups devops string constants; the private constructor prevents instantiation.
 */
package com.drarenor.athena.atmc.devops;

public class DevopsConstant {

    private DevopsConstant(){}

    /**
     * Type values as lowercase strings: all, blocked and normal.
     */
    public static final class Type {
        public static final String ALL = "all";
        public static final String BLOCKED = "blocked";
        public static final String NORMAL = "normal";
    }
}
