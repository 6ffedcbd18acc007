/*
 * Two process sub-states, each holding the integer that getCode returns for comparisons.
 */
package com.drarenor.athena.atmc.bpm;

/**
 * 流程子状态
 */
public enum ProcessSubState {
    END_SUSPENSION(30),
    END_SOLVE_ABORT(40);

    private final int code;

    ProcessSubState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
