/*
 * Same shape as TaskPanelRouteDTO, but it holds the V2 selected route.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import lombok.Data;

@Data
public class TaskPanelRouteV2DTO {
    private int routeNum;
    private TaskPanelSelectRouteV2DTO selectRoute;
}
