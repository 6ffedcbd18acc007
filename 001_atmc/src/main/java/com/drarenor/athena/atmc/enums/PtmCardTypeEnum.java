/*
 * Card types with their string codes; getType returns the code, such as "project".
 */
package com.drarenor.athena.atmc.enums;

/**
 * PTM 卡片类型
 */
public enum PtmCardTypeEnum {
    PROJECT("project");

    private final String type;

    PtmCardTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
