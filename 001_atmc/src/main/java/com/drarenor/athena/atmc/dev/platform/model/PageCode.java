/*
 * Lists the task and project card and detail pages, each mapped to a hyphenated string that
 * MyBatis-Plus reads through IEnum.getValue.
 */
package com.drarenor.athena.atmc.dev.platform.model;

import com.baomidou.mybatisplus.core.enums.IEnum;

public enum PageCode implements IEnum<String> {

    TASK_CARD("task-card"),
    PROJECT_CARD("project-card"),
    TASK_DETAIL("task-detail"),
    PROJECT_DETAIL("project-detail");

    final String type;

    PageCode(String type) {
        this.type = type;
    }

    /**
     * Returns the hyphenated string; for example, TASK_DETAIL gives "task-detail".
     */
    @Override
    public String getValue() {
        return this.type;
    }

}
