/*
 * Base for the services that build a task panel: a subclass implements taskEnginePanelInfo and
 * calls the shared helpers here to fill the panel's route, reassign flag, pinning and app
 * permission. The helpers read the panel's task and write their results back onto that panel or
 * task, so they change the DTO passed in rather than returning a new one. Routes come from
 * RouteService, pinning from the pinning service, permission from AppPermissionService, and the
 * reassign check asks TaskQueryService for the users the caller acts for. checkIsCrossTenantId
 * throws instead of returning a value, so callers use it as a guard before building anything
 * further.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.route.service.RouteService;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteV2DTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the task panels of both engines share: routes, pinning, reassign and app permission of the panel's task.
 */
public abstract class TaskPanelHandleParentService {

    @Autowired
    protected PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    protected PtmTransformService ptmTransformService;

    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    protected RouteService routeService;

    @Autowired
    protected AppPermissionService appPermissionService;

    @Autowired
    protected BpmTaskPinningUserService bpmTaskPinningUserService;

    /**
     * Supplies the proxy users that let an agent reassign a task in setTaskResign.
     */
    @Autowired
    protected TaskQueryService taskQueryService;

    /**
     * Builds the V2 panel of one task for the user; TaskPanelHandleService gets it from the
     * project transform service and then applies the helpers below.
     */
    public abstract TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user);

    /**
     * The operation that opens the source of the task: its task definition and business unit.
     */
    public List buildSourceOpenWindowOperation(TaskExtendDTO task) {
        // Returned as a one-element list of maps, e.g. [{type=open-window, tmTaskId=...,
        // businessUnit=...}]; the values are taken from the task as they are, null included, since
        // HashMap accepts null values.
        Map<String, Object> operation = new HashMap<>();
        operation.put("type", "open-window");
        operation.put("tmTaskId", task.getTmTaskId());
        operation.put("businessUnit", task.getBusinessUnit());
        List<Map<String, Object>> operations = new ArrayList<>();
        operations.add(operation);
        return operations;
    }

    /**
     * A task of another tenant than the user's is refused.
     */
    public void checkIsCrossTenantId(String userTenantId, String taskTenantId) {
        // A blank task tenant skips the check, so such a task passes for any user; otherwise the
        // tenants must be equal. Example: user "t1" with task "t2" throws, user "t1" with task ""
        // passes, a null user tenant with task "t2" throws.
        if (StringUtils.isNotBlank(taskTenantId) && !Objects.equals(userTenantId, taskTenantId)) {
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
    }

    /**
     * Whether the user pinned the task.
     */
    public Boolean getIsPinning(Long taskId, AuthoredUser user) {
        // Argument order is user id, then task id, then tenant. Any matching pinning record counts
        // as pinned; a null or empty result gives false.
        return CollectionUtils.isNotEmpty(bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), taskId, user.getTenantId()));
    }

    /**
     * The routes of the task: how many there are, and the selected one (else the first).
     */
    public TaskPanelRouteV2DTO getTaskEngineRouteV2(TaskExtendDTO task) {
        // The route lookup takes the main task id as a string, so the numeric id is converted.
        List<Route> routes = routeService.getRouteByMainTaskId(String.valueOf(task.getId()));
        TaskPanelRouteV2DTO route = new TaskPanelRouteV2DTO();
        // routeNum counts every route, selected or not; with no routes it is 0 and selectRoute
        // stays unset.
        route.setRouteNum(routes.size());
        // Picks the first route whose selected flag is TRUE (null counts as not selected), else
        // the first route in lookup order, else an empty list so forEach does nothing. The list
        // holds at most one route, so setSelectRoute runs at most once. Example: [A(false),
        // B(true), C(true)] gives B; [A(null), B(false)] gives A.
        routes.stream().filter(r -> Boolean.TRUE.equals(r.getSelected())).findFirst()
                .map(Collections::singletonList).orElse(routes.isEmpty() ? Collections.emptyList() : Collections.singletonList(routes.get(0)))
                .forEach(selected -> {
                    TaskPanelSelectRouteV2DTO selectRoute = new TaskPanelSelectRouteV2DTO();
                    selectRoute.setRouteId(selected.getId());
                    // The route name is the route order as text, e.g. order 2 gives "2".
                    selectRoute.setRouteName(String.valueOf(selected.getRouteOrder()));
                    selectRoute.setTaskId(selected.getTaskId());
                    // Activities start empty; nothing in this method fills them.
                    selectRoute.setActivities(new ArrayList<>());
                    route.setSelectRoute(selectRoute);
                });
        return route;
    }

    /**
     * The app of the panel's task definition, and whether the user may use it.
     */
    public void setAppPermissionTaskEngine(TaskPanelV2DTO taskPanel, AuthoredUser user) {
        // Returns early unless the task is a TaskExtendDTO with a non-blank task definition id,
        // since both lookups below key on that id; the task is then left without app code or
        // permission flag.
        if (!(taskPanel.getTask() instanceof TaskExtendDTO) || StringUtils.isBlank(taskPanel.getTask().getTmTaskId())) {
            return;
        }
        TaskExtendDTO task = (TaskExtendDTO) taskPanel.getTask();
        // The single task definition id is looked up under the PROJECT card type in both calls
        // below.
        List<String> codes = Collections.singletonList(task.getTmTaskId());
        task.setAppCode(appPermissionService.getAppCode(task.getTmTaskId(), appPermissionService.getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), codes)));
        List<AppPermissionDTO> permissions = appPermissionService.checkCodeAppPermission(PtmCardTypeEnum.PROJECT.getType(), codes);
        // Permission defaults to granted: an empty result, or a first result whose flag is true or
        // null, gives true; only a first result with FALSE denies. Example: [] gives true,
        // [{null}] gives true, [{false}] gives false.
        task.setHasAppPermission(permissions.isEmpty() || !Boolean.FALSE.equals(permissions.get(0).getHasAppPermission()));
    }

    /**
     * Marks whether the user pinned the panel's task, unless that is known already.
     */
    public void setTaskPinning(AuthoredUser user, TaskPanelV2DTO taskPanel) {
        // A pinning value already set on the task is kept and no lookup is made; tasks that are
        // not TaskExtendDTO are left untouched.
        if (taskPanel.getTask() instanceof TaskExtendDTO && ((TaskExtendDTO) taskPanel.getTask()).getPinning() == null) {
            ((TaskExtendDTO) taskPanel.getTask()).setPinning(getIsPinning(taskPanel.getTask().getId(), user));
        }
    }

    /**
     * The user may reassign the task when in charge of it, or acting for the one who is: reassign {"enable"}.
     */
    public void setTaskResign(AuthoredUser user, TaskPanelV2DTO taskPanel) {
        // Works for any task type, but the panel must already hold a task.
        String personInCharge = taskPanel.getTask().getPersonInCharge();
        // When the user is the person in charge, the short-circuit || skips the proxy lookup. A
        // null person in charge never matches through the proxy list.
        boolean enable = Objects.equals(user.getUserId(), personInCharge)
                || (personInCharge != null && taskQueryService.getPorxyUser(user).contains(personInCharge));
        // Any earlier reassign value is replaced by a fresh map holding only the flag, e.g.
        // {enable=true}.
        Map<String, Object> reassign = new HashMap<>();
        reassign.put("enable", enable);
        taskPanel.setReassign(reassign);
    }
}
