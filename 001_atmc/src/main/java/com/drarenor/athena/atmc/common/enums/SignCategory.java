/*
 * Sign categories; the only one is SIGNOR, whose getValue text is "signor".
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * 签核类别
 */
public enum SignCategory {
    SIGNOR("signor");

    private final String value;

    SignCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
