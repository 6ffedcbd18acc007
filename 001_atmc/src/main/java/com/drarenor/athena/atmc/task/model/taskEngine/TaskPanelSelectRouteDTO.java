/*
 * Describes a task's selected route: route id and name, the task id, route detail activities, and
 * a list of merged routes.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.route.model.RouteDetailDTO;
import lombok.Data;

import java.util.List;

@Data
public class TaskPanelSelectRouteDTO {
    private Long routeId;
    private String routeName;
    private Long taskId;
    private List<RouteDetailDTO> activities;
    private List<Route> mergeRoutes;
}
