package com.galritor.agile.framework.meta.handler;

/**
 * Reads a uniform result: whether it succeeded, its code, message and data.
 */
public interface JaResultParseHandler<T> {

    Boolean success();

    String code();

    String message();

    T data();
}
