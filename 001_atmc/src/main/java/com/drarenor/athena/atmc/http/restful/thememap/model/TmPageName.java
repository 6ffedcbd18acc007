/*
 * Three page names, each holding its wire text; getValue returns that text, so PROJECT_DETAIL_NAME
 * gives project-detail.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

/**
 * ThemeMap 的页面名
 */
public enum TmPageName {
    TASK_CARD_NAME("task-card"),
    TASK_DETAIL_NAME("task-detail"),
    PROJECT_DETAIL_NAME("project-detail");

    private final String value;

    TmPageName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
