/*
 * Activity states, each with a code and a value. COMPLETED has 3 for both, and its code is what
 * closedMainTask writes as state.
 */
package com.drarenor.athena.atmc.http.domain;

/**
 * 任务状态
 */
public enum ActivityState {
    COMPLETED(3, 3);

    private final int code;
    private final int value;

    ActivityState(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
