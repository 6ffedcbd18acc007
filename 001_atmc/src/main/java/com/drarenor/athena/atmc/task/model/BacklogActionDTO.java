package com.drarenor.athena.atmc.task.model;

import lombok.Data;

/**
 * 代办任务行为类
 */
@Data
public class BacklogActionDTO {
    /**
     * 任务id
     */
    private Long backlogId;

    /**
     * 行为id
     */
    private String actionId;
}
