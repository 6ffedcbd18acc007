package com.drarenor.athena.appcore.constant;

/**
 * The kind of an error in a result body ({@code errorType}).
 */
public enum ErrorTypeEnum {
    BUSINESS("Business");

    private final String value;

    ErrorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
