/*
 * Work item states; the only one is COMPLETED, code 3, which BpmBacklogActionCreateService treats
 * as the lowest closed state.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * 工作项状态
 */
public enum WorkitemState {
    COMPLETED(3);

    private final int value;

    WorkitemState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
