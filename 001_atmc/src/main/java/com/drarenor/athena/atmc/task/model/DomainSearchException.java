/*
 * Unchecked exception carrying an error code and a message; the message also goes to
 * RuntimeException, so getMessage returns the same text as getErrorMessage.
 */
package com.drarenor.athena.atmc.task.model;

import lombok.Getter;

/**
 * 领域搜索的错误，由 DomainSearchControllerAdvice 转成回应
 */
@Getter
public class DomainSearchException extends RuntimeException {

    private final String errorCode;
    private final String errorMessage;

    public DomainSearchException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
