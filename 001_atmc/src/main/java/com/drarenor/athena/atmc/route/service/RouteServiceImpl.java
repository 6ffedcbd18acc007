/*
 * Stores and selects routes through RouteMapper. changeSelected moves the selected flag between
 * two routes in one transaction. The main-task lookup orders routes by route_order, and the
 * sub-task lookup prefers the selected route. The three-argument lookup finds or creates a sub
 * task's route for a composition: a new route is placed after the main task's highest route_order,
 * and is selected only when the main task has no routes yet.
 */
package com.drarenor.athena.atmc.route.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RouteServiceImpl implements RouteService {

    @Autowired
    private RouteMapper routeMapper;
    @Autowired
    private TaskMapper taskMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean changeSelected(Long oldRouteId, Long newRouteId) {
        // A missing new route returns false with nothing changed. The old id is not checked, and
        // an unknown old id simply updates no row.
        if (routeMapper.selectById(newRouteId) == null) {
            return false;
        }
        // Clearing before setting means that when old and new are the same id, the route ends up
        // selected.
        routeMapper.update(null, new UpdateWrapper<Route>().eq("id", oldRouteId).set("selected", 0));
        routeMapper.update(null, new UpdateWrapper<Route>().eq("id", newRouteId).set("selected", 1));
        return true;
    }

    @Override
    public List<Route> getRouteByMainTaskId(String mainTaskId) {
        // The main task id must be numeric, or Long.valueOf throws NumberFormatException.
        return routeMapper.selectList(new QueryWrapper<Route>().eq("main_task_id", Long.valueOf(mainTaskId)).orderByAsc("route_order"));
    }

    @Override
    public Route getRouteByTaskId(Long taskId) {
        // The selected route (1) sorts before unselected ones (0), then the lowest route_order
        // wins.
        List<Route> routes = routeMapper.selectList(new QueryWrapper<Route>().eq("task_id", taskId).orderByDesc("selected").orderByAsc("route_order"));
        return routes.isEmpty() ? null : routes.get(0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Route getRouteByTaskId(Long taskId, String tmTaskId, String compositionId) {
        List<Route> routes = routeMapper.selectList(new QueryWrapper<Route>().eq("task_id", taskId).eq("composition_id", compositionId));
        if (!routes.isEmpty()) {
            return routes.get(0);
        }
        Task task = taskMapper.selectById(taskId);
        // A missing task, or a main task id of null or 0, makes the task its own main task: task
        // 42 with mainTaskId 0 gets main task 42.
        Long mainTaskId = task == null || task.getMainTaskId() == null || task.getMainTaskId() == 0 ? taskId : task.getMainTaskId();
        Integer maxOrder = routeMapper.selectMaxOrderByMainTaskId(mainTaskId);
        Route route = new Route();
        route.setId(SnowflakeIdWorker.getInstance().newId());
        route.setMainTaskId(mainTaskId);
        route.setTaskId(taskId);
        route.setTmTaskId(tmTaskId);
        route.setCompositionId(compositionId);
        route.setTenantId(task == null ? null : task.getTenantId());
        // With no routes the order is 1. With a highest order of 3 the new route gets 4.
        route.setRouteOrder(maxOrder == null ? 1 : maxOrder + 1);
        // the first route of a main task is its selected one
        route.setSelected(routeMapper.countRouteNumByMainTaskId(mainTaskId) == 0);
        routeMapper.insert(route);
        return route;
    }
}
