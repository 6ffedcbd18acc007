package com.drarenor.athena.appcore.exception;

/**
 * An operation can't be done on the data in its current state.
 */
public class OperateException extends RuntimeException {

    public OperateException(String message) {
        super(message);
    }
}
