/*
 * Lombok data holder bundling a task with its activity list, reassignment map and route, with
 * generated getters, setters, equals and toString.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TaskPanelDTO {
    private Task task;
    private List<TaskPanelActivityDTO> activities;
    /**
     * Raw Map type, so keys and values carry no compile-time typing.
     */
    private Map reassign;
    private TaskPanelRouteDTO route;
}
