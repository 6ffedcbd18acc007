/*
 * Pairs each URL scheme constant with its lowercase string form; only HTTPS is defined.
 */
package com.galritor.agile.framework.core.util.io.net.http.meta;

public enum JaSchemeEnum {

    HTTPS("https");

    private final String scheme;

    JaSchemeEnum(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }
}
