package com.drarenor.athena.atmc.route.service;

import com.drarenor.athena.atmc.common.domain.route.Route;

import java.util.List;

/**
 * Routes of main tasks: each sub task (task_id) runs on one route of its main task (main_task_id), and one route of a
 * main task is the selected one.
 */
public interface RouteService {

    /**
     * Makes the new route the selected one instead of the old one.
     */
    Boolean changeSelected(Long oldRouteId, Long newRouteId);

    List<Route> getRouteByMainTaskId(String mainTaskId);

    /**
     * The route of the sub task, or null.
     */
    Route getRouteByTaskId(Long taskId);

    /**
     * The route of the sub task for the composition, created (after the main task's last route) when it has none.
     */
    Route getRouteByTaskId(Long taskId, String tmTaskId, String compositionId);
}
