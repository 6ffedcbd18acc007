package com.drarenor.athena.atmc.route.service;

import com.drarenor.athena.atmc.common.domain.route.Route;

public interface RouteService {

    Object changeSelected(Long arg0, Long arg1);

    Object getRouteByMainTaskId(String arg0);

    Route getRouteByTaskId(Long arg0);

    Route getRouteByTaskId(Long arg0, String arg1, String arg2);
}
