/*
 * The two engine categories. For each one, getValue and getCategory return the same text, which
 * equals the constant's name.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * 流程引擎类别
 */
public enum BpmEngineCategory {
    FlowEngine("FlowEngine", "FlowEngine"),
    TaskEngine("TaskEngine", "TaskEngine");

    private final String value;
    private final String category;

    BpmEngineCategory(String value, String category) {
        this.value = value;
        this.category = category;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }
}
