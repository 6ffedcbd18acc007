/*
 * Data holder with the same shape as TaskPanelDTO, holding task, activities, reassignment map and
 * route, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TaskPanelV2DTO {
    private Task task;
    private List<TaskPanelActivityDTO> activities;
    private Map reassign;
    /**
     * The only difference from TaskPanelDTO: the route is a TaskPanelRouteV2DTO.
     */
    private TaskPanelRouteV2DTO route;
}
