/*
 * Each constant holds the string that getValue returns as the message type name.
 */
package com.drarenor.athena.atmc.bpm;

/**
 * 发给 SmartData 的消息类型
 */
public enum SdMqType {
    IdOfBpmActivity("idOfBpmActivity");

    private final String value;

    SdMqType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
