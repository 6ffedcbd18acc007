/*
 * Invitation states with their numeric codes, 0 to 8. BpmWorkitemAppendixServiceImpl maps a code
 * back to its constant and maps an unknown code to Normal.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * 任务邀请附件的状态
 */
public enum WorkitemAppendixType {
    Normal(0),
    Inviting(1),
    Invited(2),
    ReSend(3),
    NoEmail(4),
    NoPhone(5),
    NoRegister(6),
    NoTenant(7),
    PermissionFull(8);

    private final int value;

    WorkitemAppendixType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
