/*
 * Builds task panels for the task engine, looking first in the local task table and falling back
 * to the task-engine (PTM) transform services when no local row exists. Local panels are assembled
 * here from BPM activities and routes; engine panels come ready-made from PtmTransformService and
 * get a route attached when a route id is given. Batch and sub-task queries apply the same
 * local-or-engine choice per main task. taskEnginePanelInfo builds the V2 panel, then runs the
 * parent's tenant check, reassign, pinning and permission helpers in that order.
 */
package com.drarenor.athena.atmc.task.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Task panels of the task engine (PTM); the panels of a main task and its sub tasks also cover this service's own
 * task table, where a task of that id lies there.
 */
@Service
public class TaskPanelHandleService extends TaskPanelHandleParentService {

    /**
     * PTM client, used here only to read the project card behind a main task.
     */
    @Autowired
    private PtmService ptmService;
    /**
     * Reads a single route by id for getTaskEnginePanelInfo.
     */
    @Autowired
    private RouteMapper routeMapper;
    /**
     * Supplies the activities shown on a local panel.
     */
    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    /**
     * The panel of the task with its routes: a task of the task table, else a task-engine project (card).
     */
    public TaskPanelDTO getAllActivity(Long taskId, AuthoredUser user) {
        // A missing local row sends the id to the engine path; no tenant check is made in this
        // method on that path.
        Task task = taskMapper.selectById(taskId);
        if (task == null) {
            return ptmTransformService.getMainTaskEnginePanelInfo(taskId, user);
        }
        // The tenant check runs before activities or routes are read, so a cross-tenant id throws
        // the business exception and nothing more is loaded.
        checkIsCrossTenantId(user.getTenantId(), task.getTenantId());
        return localPanel(task);
    }

    private TaskPanelDTO localPanel(Task task) {
        // Builds the panel of a local task: its BPM activities plus its routes, with the selected
        // route (else the first) expanded.
        TaskPanelDTO panel = new TaskPanelDTO();
        panel.setTask(task);
        panel.setActivities(bpmActivityMapper.selectPanelActivities(task.getId()));
        List<Route> routes = routeService.getRouteByMainTaskId(String.valueOf(task.getId()));
        // Same choice as the parent's V2 helper: first route with selected TRUE, else the first
        // route, else null when there are none.
        panel.setRoute(route(routes.stream().filter(r -> Boolean.TRUE.equals(r.getSelected())).findFirst()
                .orElse(routes.isEmpty() ? null : routes.get(0)), routes));
        return panel;
    }

    /**
     * Shared by local panels and getTaskEnginePanelInfo. routeNum counts every route; with a null
     * selected only the count is set. mergeRoutes holds every other route, matched by id: routes
     * [A, B, C] with B selected gives [A, C]. If selected is not among routes, all routes become
     * merge routes.
     */
    private static TaskPanelRouteDTO route(Route selected, List<Route> routes) {
        TaskPanelRouteDTO route = new TaskPanelRouteDTO();
        route.setRouteNum(routes.size());
        if (selected != null) {
            TaskPanelSelectRouteDTO selectRoute = new TaskPanelSelectRouteDTO();
            selectRoute.setRouteId(selected.getId());
            selectRoute.setRouteName(String.valueOf(selected.getRouteOrder()));
            selectRoute.setTaskId(selected.getTaskId());
            // Activities start empty; nothing here fills them.
            selectRoute.setActivities(new ArrayList<>());
            selectRoute.setMergeRoutes(routes.stream().filter(r -> !Objects.equals(r.getId(), selected.getId())).collect(Collectors.toList()));
            route.setSelectRoute(selectRoute);
        }
        return route;
    }

    /**
     * The sub tasks of the main tasks (ids separated by commas) created within the last timeInterval units of
     * timeIntervalType (day, week or month); all of them when either is missing.
     */
    public List<TaskPanelDTO> getBatchSubTasks(String mainTaskIds, AuthoredUser user, String timeIntervalType, String timeInterval) {
        // The cut-off is computed once before the loop, so every main task is filtered against the
        // same instant.
        LocalDateTime since = since(timeIntervalType, timeInterval);
        List<TaskPanelDTO> result = new ArrayList<>();
        // mainTaskIds must be non-null; StringUtils.split skips empty parts, so "1,,2" gives 1 and
        // 2, each part is trimmed before parsing, and a non-numeric part throws
        // NumberFormatException.
        for (String mainTaskId : StringUtils.split(mainTaskIds, ',')) {
            // Results keep the order of the ids, and a repeated id adds its panels again. With a
            // cut-off, a panel passes only if its task has a create time at or after it, so tasks
            // without a create time are dropped; without a cut-off every panel passes.
            getSubTasks(Long.parseLong(mainTaskId.trim()), user).stream()
                    .filter(panel -> since == null || (panel.getTask().getCreateTime() != null && !panel.getTask().getCreateTime().isBefore(since)))
                    .forEach(result::add);
        }
        return result;
    }

    /**
     * Returns null, meaning no filter, when the type is blank, the amount is empty or not all
     * digits, or the type is not exactly day, week or month. Example: ("week", "2") at 10:00 on a
     * Monday gives 10:00 on the Monday two weeks earlier; "-1" is not numeric, so it turns the
     * filter off.
     */
    private static LocalDateTime since(String timeIntervalType, String timeInterval) {
        if (StringUtils.isBlank(timeIntervalType) || StringUtils.isEmpty(timeInterval) || !StringUtils.isNumeric(timeInterval)) {
            return null;
        }
        // isNumeric accepts only digits, so signs and decimal points never reach the parse, but a
        // value beyond long range such as "99999999999999999999" still throws
        // NumberFormatException.
        long amount = Long.parseLong(timeInterval);
        LocalDateTime now = LocalDateTime.now();
        // Matching is case-sensitive: "Day" falls to default and turns the filter off.
        switch (timeIntervalType) {
            case "day":
                return now.minusDays(amount);
            case "week":
                return now.minusWeeks(amount);
            case "month":
                return now.minusMonths(amount);
            default:
                return null;
        }
    }

    /**
     * Straight delegation, with no local-table lookup and no tenant check here.
     */
    public TaskPanelDTO getMainTaskEnginePanelInfo(Long taskId, AuthoredUser user) {
        return ptmTransformService.getMainTaskEnginePanelInfo(taskId, user);
    }

    /**
     * Straight delegation to the transform service.
     */
    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
        return ptmTransformService.getSourcesByMainTaskId(mainTaskId);
    }

    /**
     * The panels of the sub tasks of the main task: those of the task table, else the projects of the task-engine
     * project card.
     */
    public List<TaskPanelDTO> getSubTasks(long mainTaskId, AuthoredUser user) {
        // Local sub-tasks are the rows whose main_task_id matches, oldest first by create_time.
        List<Task> subTasks = taskMapper.selectList(new QueryWrapper<Task>().eq("main_task_id", mainTaskId).orderByAsc("create_time"));
        if (!subTasks.isEmpty()) {
            // Every local sub-task is tenant-checked before any panel is built, so one
            // cross-tenant row fails the whole call.
            subTasks.forEach(task -> checkIsCrossTenantId(user.getTenantId(), task.getTenantId()));
            return subTasks.stream().map(this::localPanel).collect(Collectors.toList());
        }
        // Engine path, taken only when no local sub-task exists: each project of the main task's
        // project card becomes a panel.
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(mainTaskId);
        List<TaskPanelDTO> result = new ArrayList<>();
        // A missing card or project list gives an empty result instead of an error.
        for (PtmProjectRecordDTO project : detail == null || detail.getProjects() == null ? Collections.<PtmProjectRecordDTO>emptyList() : detail.getProjects()) {
            // The second argument is null, so only the project id is passed.
            TaskPanelDTO panel = ptmTransformService.getTaskEnginePanelInfo(project.getId(), null, user);
            // Projects that give no panel, or a panel without a task, are skipped.
            if (panel != null && panel.getTask() != null) {
                result.add(panel);
            }
        }
        return result;
    }

    /**
     * The overdue backlogs of the task-engine project card, of one task definition when taskCode is given.
     */
    public List<TaskExceptionDTO> getTaskEngineExceptionInfo(long taskId, String taskCode) {
        // The user comes from the auth context, not a parameter; without a user the tenant passed
        // on is null.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // A blank taskCode keeps every exception; otherwise only those whose task definition code
        // equals it exactly are kept.
        return ptmTransformService.getTaskException(taskId, user == null ? null : user.getTenantId()).stream()
                .filter(exception -> StringUtils.isBlank(taskCode) || taskCode.equals(exception.getTaskDefCode()))
                .collect(Collectors.toList());
    }

    /**
     * The panel of the task on the route: the route's main task, else the task (a backlog) itself.
     */
    public TaskPanelDTO getTaskEnginePanelInfo(Long routeId, Long taskId, AuthoredUser user) {
        // Without a route id, or when the id matches no route, the panel is built for taskId
        // alone; with a route, the route's main task is the panel's subject and taskId goes
        // alongside.
        Route route = routeId == null ? null : routeMapper.selectById(routeId);
        TaskPanelDTO panel = ptmTransformService.getTaskEnginePanelInfo(route == null ? taskId : route.getMainTaskId(), taskId, user);
        // The route is attached only when both panel and route exist; it is rebuilt with all
        // routes of that main task, so this route is the selected one and the others become merge
        // routes.
        if (panel != null && route != null) {
            panel.setRoute(route(route, routeService.getRouteByMainTaskId(String.valueOf(route.getMainTaskId()))));
        }
        return panel;
    }

    @Override
    public TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user) {
        // When no panel is found, Spring's Assert throws IllegalArgumentException with a message
        // naming the task id.
        TaskPanelV2DTO taskPanelV2DTO = ptmProjectTransformService.getTaskEnginePanelInfo(taskId, user);
        Assert.notNull(taskPanelV2DTO, String.format("任务id:%s不存在或租户不正确", taskId));
        // Only extended tasks get a route; other task types keep the panel's route as returned.
        if (taskPanelV2DTO.getTask() instanceof TaskExtendDTO) {
            TaskPanelRouteV2DTO route = getTaskEngineRouteV2((TaskExtendDTO) taskPanelV2DTO.getTask());
            taskPanelV2DTO.setRoute(route);
        }
        // The tenant check follows route loading and throws before reassign, pinning or permission
        // are touched.
        checkIsCrossTenantId(user.getTenantId(), taskPanelV2DTO.getTask().getTenantId());
        // Then reassign (may call the proxy lookup), pinning (skipped if already set) and app
        // permission (skipped without a task definition id).
        setTaskResign(user, taskPanelV2DTO);
        setTaskPinning(user, taskPanelV2DTO);
        setAppPermissionTaskEngine(taskPanelV2DTO, user);
        return taskPanelV2DTO;
    }
}
