package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.route.RouteMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RouteMapperTest extends MapperTestBase {

    @Autowired
    private RouteMapper routeMapper;

    @Test
    void routesOfAMainTask() {
        long mainTask = id();
        row("route", "main_task_id", mainTask, "route_order", 1);
        row("route", "main_task_id", mainTask, "route_order", 4);
        assertThat(routeMapper.selectMaxOrderByMainTaskId(mainTask)).isEqualTo(4);
        assertThat(routeMapper.countRouteNumByMainTaskId(mainTask)).isEqualTo(2);
    }
}
