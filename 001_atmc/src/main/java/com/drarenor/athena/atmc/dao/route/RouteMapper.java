/*
 * Reads route rows for a main task: BaseMapper gives CRUD, and two annotated queries return the
 * highest route_order and the route count.
 */
package com.drarenor.athena.atmc.dao.route;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 引擎节点路由表 Mapper 接口
 * </p>
 *
 */
@Component
public interface RouteMapper extends BaseMapper<Route> {

    /**
     * ${} writes the value into the SQL text instead of binding it; MAX over no rows is SQL NULL,
     * so the boxed Integer is null when a task has no routes, and 5 for orders 1, 2 and 5.
     */
    @Select(value = "select MAX(route_order) from route where main_task_id = ${mainTaskId}")
    Integer selectMaxOrderByMainTaskId(@Param("mainTaskId") Long mainTaskId);

    /**
     * count(1) yields 0 when no rows match, never NULL, so a primitive int return is enough here.
     */
    @Select(value = "SELECT count(1) FROM route where main_task_id = ${mainTaskId}")
    int countRouteNumByMainTaskId(@Param("mainTaskId") Long mainTaskId);
}
