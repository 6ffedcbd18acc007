/*
 * Carries a task's numeric id and code, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

@Data
public class TaskEngineExceptionVO {

    private long taskId;
    private String taskCode;

}
