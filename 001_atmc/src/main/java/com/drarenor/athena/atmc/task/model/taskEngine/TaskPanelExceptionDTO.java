/*
 * Holds a task's id and code with a count and list of task exception records; Lombok supplies
 * accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskPanelExceptionDTO {
    private long taskId;
    private String taskCode;
    /**
     * Set separately from exceptionTasks; nothing here keeps it equal to that list's size.
     */
    private int exceptionSize;
    private List<TaskExceptionDTO> exceptionTasks;

}
