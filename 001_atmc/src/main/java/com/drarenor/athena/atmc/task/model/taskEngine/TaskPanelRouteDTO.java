/*
 * Pairs a routeNum value with one selected route, with accessors from Lombok.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import lombok.Data;

@Data
public class TaskPanelRouteDTO {
    private int routeNum;
    private TaskPanelSelectRouteDTO selectRoute;
}
