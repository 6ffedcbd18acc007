package com.galritor.agile.framework.core.context;

/**
 * One item of a context chain: inherit copies it from a carrier S into the context C, transmit
 * writes it from C to an outgoing T.
 */
public interface JaContextLink<S, T, C> {

    void inherit(S source, C target);

    void transmit(C source, T target);

    /**
     * Links run in ascending order.
     */
    default int order() {
        return 0;
    }

    default void remove() {
    }
}
