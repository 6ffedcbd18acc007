/*
 * An unchecked exception holding an error code (null when built through create) and a description,
 * which is also the message. errorType is the only field that can be changed after construction.
 */
package com.drarenor.athena.appcore.exception;

import lombok.Getter;
import lombok.Setter;

/**
 * A business rule failed: an error code and its description.
 */
@Getter
public class BusinessException extends RuntimeException {

    private final String errorCode;
    private final String description;
    @Setter
    private String errorType;

    public BusinessException(String errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public static BusinessException create(String description) {
        return new BusinessException(null, description);
    }
}
