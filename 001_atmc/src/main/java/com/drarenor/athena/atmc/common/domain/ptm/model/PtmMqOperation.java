/*
 * Operations a PTM message can carry, each paired with the lower-case text that getValue returns.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

/**
 * PTM 消息的操作
 */
public enum PtmMqOperation {
    ADD("add"),
    CLOSE("close");

    private final String value;

    PtmMqOperation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
