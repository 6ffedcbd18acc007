/*
 * Two process states, each holding the integer that getCode returns for comparisons.
 */
package com.drarenor.athena.atmc.bpm;

/**
 * 流程状态
 */
public enum ProcessState {
    COMPLETED(3),
    ABORT(5);

    private final int code;

    ProcessState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
