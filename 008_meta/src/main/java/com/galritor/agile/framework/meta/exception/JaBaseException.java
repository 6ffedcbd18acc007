package com.galritor.agile.framework.meta.exception;

/**
 * Base of the framework's runtime exceptions; log holds a description for the log.
 */
public class JaBaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected String log;

    public JaBaseException() {
        super();
    }

    public JaBaseException(Throwable cause) {
        super(cause);
    }
}
