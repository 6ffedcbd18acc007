/*
 * Serves flow-engine-shaped reads and writes from PTM: records of cards, projects, backlogs, work
 * items and activities are fetched through PtmService and mapped into Task, BacklogDTO,
 * BpmActivity and BpmActivityWorkitem. translateProjectOrProjectCard resolves an id that may name
 * a card or one of its projects, and the panel and detail methods reuse it. Writes are small
 * change maps sent with updateBacklog or updateProjectCard; changePerformer and userName serve the
 * reassign and handover paths. Routes and last-modify times come from local tables through
 * mappers, and submitBySuperAdmin closes a backlog both in PTM and in the local table. Unknown ids
 * mostly give null or an empty result rather than an exception.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The PTM (task engine) side of the backlog, task and project operations: reads PTM's records
 * through PtmService and turns them into the models the flow-engine side uses (Task, BacklogDTO,
 * BpmActivity, BpmActivityWorkitem), and writes changes back to PTM.
 */
@Service
public class PtmTransformServiceImpl implements PtmTransformService {

    /** Work item state of an open item; closed ones are ActivityState.COMPLETED. */
    private static final int OPEN_STATE = 1;

    /**
     * Remote PTM client; every read and write of PTM records goes through it.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Local backlog rows, read for modify times and written when an admin closes a backlog.
     */
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Local project card rows, read only for the last modify time.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    /**
     * Local route table, where routes are keyed by main_task_id and ordered by route_order.
     */
    @Autowired
    private RouteMapper routeMapper;

    /**
     * Gives the activity action whose assistant role getAssistantList resolves into users.
     */
    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Turns an assistant role, relative to a person in charge, into candidate users.
     */
    @Autowired
    private EocFacadeService eocFacadeService;

    /**
     * IAM lookup used by userName to fill performer and person-in-charge names.
     */
    @Autowired
    private UserService userService;

    /**
     * Only its PTM uri is read, by enablePTM.
     */
    @Autowired
    private EnvProperties envProperties;

    @Override
    public TaskPanelDTO getMainTaskEnginePanelInfo(Long mainTaskId, AuthoredUser authoredUser) {
        // authoredUser is not used; the panel depends only on the resolved card.
        return taskPanel(translateProjectOrProjectCard(mainTaskId));
    }

    /**
     * The panel of the project card mainTaskId, or, when that is no card or project, of the card
     * the backlog belongs to.
     */
    @Override
    public TaskPanelDTO getTaskEnginePanelInfo(Long mainTaskId, Long backlogId, AuthoredUser authoredUser) {
        Task task = translateProjectOrProjectCard(mainTaskId);
        // Fallback only when mainTaskId resolves to nothing and a backlog id is given: the
        // backlog's card is used instead.
        if (task == null && backlogId != null) {
            PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
            task = backlog == null ? null : translateProjectOrProjectCard(backlog.getProjectCardId());
        }
        return taskPanel(task);
    }

    /**
     * One entry a project of the card, keyed by project id, with the card's sources; null when the
     * card is unknown.
     */
    @Override
    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(mainTaskId);
        // The detail is only fetched for a known card. A known card without detail also gives
        // null, while a card without projects gives an empty map.
        PtmProjectCardDetailDTO detail = card == null ? null : ptmService.getProjectCardDetail(mainTaskId);
        if (detail == null) {
            return null;
        }
        Map<Long, TaskEngineSourcesDTO> result = new HashMap<>();
        for (PtmProjectRecordDTO project : nullToEmpty(detail.getProjects())) {
            TaskSourceDTO source = new TaskSourceDTO();
            // Each entry gets its own set copied from the card's source ids, so duplicate ids
            // collapse into one and no two entries share a set.
            source.setSourceIds(new HashSet<>(nullToEmpty(card.getSourceIds())));
            TaskEngineSourcesDTO sources = new TaskEngineSourcesDTO();
            sources.setStartTime(project.getCreatedTime());
            sources.setSources(source);
            // Entries are keyed by project id; projects sharing an id keep the last one.
            result.put(project.getId(), sources);
        }
        return result;
    }

    /**
     * One row a project: of the card taskId, or the project taskId itself.
     */
    @Override
    public List<Map> getProjectDebugger(Long taskId) {
        List<PtmProjectRecordDTO> projects = new ArrayList<>();
        // The id is tried as a card first; only when PTM has no card detail is it taken as a
        // project id.
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(taskId);
        if (detail != null) {
            projects.addAll(nullToEmpty(detail.getProjects()));
        } else {
            projects.addAll(nullToEmpty(ptmService.getProjectRecordByProjectIdsV2(Collections.singletonList(taskId), true)));
        }
        List<Map> list = new ArrayList<>();
        for (PtmProjectRecordDTO project : projects) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("projectSqlId", project.getId());
            row.put("processSerialNumber", project.getProcessSerialNumber());
            row.put("tenantId", project.getTenantId());
            row.put("bpmProcessData", project.getData());
            // Marks the rows as PTM data, unlike the flow engine's debugger rows.
            row.put("dataFrom", "PTM");
            list.add(row);
        }
        return list;
    }

    @Override
    public List<Map> getBacklogDebugger(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null) {
            return new ArrayList<>();
        }
        // Only the first project returned for the backlog's project id is used.
        List<PtmProjectRecordDTO> projects = backlog.getProjectId() == null ? null
                : ptmService.getProjectRecordByProjectIdsV2(Collections.singletonList(backlog.getProjectId()), true);
        PtmProjectRecordDTO project = CollectionUtils.isEmpty(projects) ? null : projects.get(0);
        PtmActivityRecordDTO activity = backlog.getActivityId() == null ? null : ptmService.getActivityRecord(backlog.getActivityId());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("backlogId", backlog.getId());
        row.put("workItemId", backlog.getWorkItemId());
        row.put("processSerialNumber", project == null ? null : project.getProcessSerialNumber());
        row.put("projectSqlId", backlog.getProjectId());
        row.put("tmActivityId", backlog.getTaskDefCode());
        row.put("tenantId", backlog.getTenantId());
        row.put("bpmActivityData", activity == null ? null : activity.getData());
        row.put("bpmProcessData", project == null ? null : project.getData());
        row.put("dataFrom", "PTM");
        List<Map> list = new ArrayList<>();
        list.add(row);
        // A known backlog always gives a one-row list.
        return list;
    }

    @Override
    public List<Map<String, Object>> getRouteByProjectCardId(String projectCardId) {
        // Ordered by route_order ascending; the id text is matched against main_task_id.
        return routeMapper.selectMaps(new QueryWrapper<Route>().eq("main_task_id", projectCardId).orderByAsc("route_order"));
    }

    /**
     * The selected route of the project, else its first one; null when it has none.
     */
    @Override
    public Route getRouteByProjectId(Long projectId) {
        // Selected routes sort first, then by route_order. For example, routes (order 1, not
        // selected) and (order 2, selected) give the order-2 route.
        List<Route> routes = routeMapper.selectList(new QueryWrapper<Route>().eq("main_task_id", projectId)
                .orderByDesc("selected").orderByAsc("route_order"));
        return routes.isEmpty() ? null : routes.get(0);
    }

    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, String currentUserId) {
        // closed = false keeps only the user's open backlogs in the tenant.
        return toBacklogList(tenantId, ptmService.queryTaskCardList(Collections.singletonList(currentUserId)), false);
    }

    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, List<String> backlogIds) {
        // Blank ids are dropped; a non-numeric id throws NumberFormatException.
        return queryPinningBacklogList(tenantId, toLongs(backlogIds));
    }

    @Override
    public List<BacklogDTO> queryPinningBacklogList(String tenantId, List<Long> backlogIds) {
        // closed = null keeps pinned backlogs whether open or closed.
        return CollectionUtils.isEmpty(backlogIds) ? new ArrayList<>()
                : toBacklogList(tenantId, ptmService.getBacklogRecordByBacklogIds(backlogIds), null);
    }

    @Override
    public List<BacklogDTO> queryBacklogList(List<Long> idList) {
        // A null tenant means backlogs of any tenant.
        return queryPinningBacklogList(null, idList);
    }

    /**
     * The backlogs of the performers whose plan end time lies in the range (either end may be
     * blank), then the pinned ones not yet listed; closed null takes open and closed ones.
     */
    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, List<String> performIdList, String startTime, String endTime, List<Long> pinningList, Boolean closed) {
        // A ten-character day as the start begins at 00:00:00; as the end it runs to 23:59:59, so
        // a whole day is covered.
        LocalDateTime from = parseTime(startTime, false);
        LocalDateTime to = parseTime(endTime, true);
        List<PtmBacklogRecordDTO> records = CollectionUtils.isEmpty(performIdList) ? new ArrayList<>()
                : ptmService.queryTaskCardList(performIdList).stream().filter(record -> {
                    // Without a plan end the creation time is used; with neither, any bound that
                    // is set excludes the backlog.
                    LocalDateTime time = record.getPlanEndTime() == null ? record.getCreateTime() : record.getPlanEndTime();
                    return (from == null || (time != null && !time.isBefore(from))) && (to == null || (time != null && !time.isAfter(to)));
                }).collect(Collectors.toList());
        List<BacklogDTO> result = toBacklogList(tenantId, records, closed);
        List<Long> listed = result.stream().map(BacklogDTO::getId).collect(Collectors.toList());
        // Pinned ids already in the range result are skipped so none appears twice; the rest are
        // appended after it, open or closed.
        List<Long> pinned = nullToEmpty(pinningList).stream().filter(id -> !listed.contains(id)).collect(Collectors.toList());
        result.addAll(queryPinningBacklogList(tenantId, pinned));
        return result;
    }

    /**
     * The project card as a main task: the id may be a card's or one of its projects'; null when
     * PTM has neither.
     */
    @Override
    public Task translateProjectOrProjectCard(Long projectOptId) {
        if (projectOptId == null) {
            return null;
        }
        // First taken as a card id; failing that, as a project id whose projectCardId leads to the
        // card.
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(projectOptId);
        if (card == null) {
            PtmProjectRecordDTO project = ptmService.getProjectRecord(projectOptId);
            card = project == null || project.getProjectCardId() == null ? null : ptmService.getProjectCardRecord(project.getProjectCardId());
        }
        if (card == null) {
            return null;
        }
        Task task = new Task();
        // Both id and mainTaskId are the card id, so callers get the card whether they passed a
        // card id or a project id.
        task.setId(card.getId());
        task.setMainTaskId(card.getId());
        task.setName(card.getProjectName());
        task.setProjectName(card.getProjectName());
        task.setTmTaskId(card.getProjectDefCode());
        task.setPersonInCharge(card.getPersonInCharge());
        task.setPersonInChargeName(card.getPersonInChargeName());
        task.setTenantId(card.getTenantId());
        task.setStartTime(card.getStartTime());
        // PTM cards have no separate creation time here, so createTime repeats the start time.
        task.setCreateTime(card.getStartTime());
        task.setEndTime(card.getEndTime());
        task.setState(card.getState());
        task.setEngineType(BpmEngineCategory.TaskEngine.getCategory());
        return task;
    }

    /**
     * The backlog's fields, its task data (one entry a work item) under "data", its main task under
     * "project", and "readOnly", set when it is only viewed or already closed.
     */
    @Override
    public Map getBacklogDetailV2(Long backlogId,boolean isView) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null) {
            return null;
        }
        // The JSON round trip yields a map of every backlog field that the extra keys below are
        // added to.
        Map<String, Object> detail = JsonUtils.jsonToObject(JsonUtils.objectToString(backlog), Map.class);
        // The task data holds one entry per work item of the backlog, the same list isMerge
        // counts.
        detail.put("data", ptmService.getTaskDataByBacklogId(backlogId, "data"));
        detail.put("project", translateProjectOrProjectCard(backlog.getProjectCardId()));
        // A closed backlog is read-only even when it isn't opened just for viewing.
        detail.put("readOnly", isView || Boolean.TRUE.equals(backlog.getClosed()));
        return detail;
    }

    @Override
    public BpmActivityWorkitem translateWorkitemByBacklogId(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null) {
            return null;
        }
        return BpmActivityWorkitem.builder()
                .id(backlog.getId())
                .workitemId(backlog.getWorkItemId() == null ? null : String.valueOf(backlog.getWorkItemId()))
                .performerId(backlog.getPerformerId())
                .performerName(backlog.getPerformerName())
                .createTime(backlog.getCreateTime())
                .closedTime(backlog.getClosedTime())
                .state(state(backlog.getClosed()))
                .type(backlog.getType())
                .targetTenantId(backlog.getTenantId())
                .build();
    }

    /**
     * The work item with its own performer; id is the backlog it belongs to.
     */
    @Override
    public BpmActivityWorkitem translateWorkitemByWorkItemId(Long workItemId) {
        PtmWorkItemRecordDTO workItem = workItemId == null ? null : ptmService.getWorkItemRecord(workItemId);
        if (workItem == null) {
            return null;
        }
        return BpmActivityWorkitem.builder()
                .id(workItem.getBacklogId())
                .workitemId(String.valueOf(workItem.getWorkItemId()))
                .performerId(workItem.getPerformerId())
                .performerName(workItem.getPerformerName())
                .createTime(workItem.getCreateTime())
                .closedTime(workItem.getClosedTime())
                .state(workItem.getState() == null ? OPEN_STATE : workItem.getState())
                .targetTenantId(workItem.getTenantId())
                .build();
    }

    @Override
    public BpmActivity getBpmActivityByBacklogId(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        // Null when the backlog has no activity. An activity record PTM doesn't return still gives
        // a BpmActivity, only without data or stateData.
        if (backlog == null || backlog.getActivityId() == null) {
            return null;
        }
        PtmActivityRecordDTO activity = ptmService.getActivityRecord(backlog.getActivityId());
        PtmProjectRecordDTO project = backlog.getProjectId() == null ? null : ptmService.getProjectRecord(backlog.getProjectId());
        BpmActivity bpmActivity = new BpmActivity();
        // id holds the PTM activity id, while activityId holds the task definition code.
        bpmActivity.setId(backlog.getActivityId());
        bpmActivity.setActivityId(backlog.getTaskDefCode());
        bpmActivity.setPerformerId(backlog.getPerformerId());
        bpmActivity.setState(state(backlog.getClosed()));
        bpmActivity.setEngineType(BpmEngineCategory.TaskEngine.getValue());
        bpmActivity.setProcessSerialNumber(project == null ? null : project.getProcessSerialNumber());
        if (activity != null) {
            bpmActivity.setData(activity.getData());
            bpmActivity.setStateData(activity.getStateData());
        }
        return bpmActivity;
    }

    /**
     * The activity of the task's first open backlog, else of its first one.
     */
    @Override
    public BpmActivity translateBpmActivityByTaskId(Long taskId) {
        List<PtmBacklogPartialDTO> backlogs = ptmService.queryBacklogPartialByTaskIds(Collections.singletonList(taskId));
        if (CollectionUtils.isEmpty(backlogs)) {
            return null;
        }
        // The first open backlog in PTM's order, else the first backlog even if closed.
        PtmBacklogPartialDTO backlog = backlogs.stream().filter(item -> !Boolean.TRUE.equals(item.getClosed()))
                .findFirst().orElse(backlogs.get(0));
        return getBpmActivityByBacklogId(backlog.getId());
    }

    /**
     * A backlog merges work items when it holds more than one.
     */
    @Override
    public boolean isMerge(Long backlogId) {
        // Zero or one work item in the task data means no merge.
        return nullToEmpty(ptmService.getTaskDataByBacklogId(backlogId, "data")).size() > 1;
    }

    @Override
    public Map getBusinessUnitByWorkItemId(Long id, PtmWorkItemRecordDTO workItemById) {
        // Works when only the work item's backlog is known: backlogItem finds the entry of this
        // work item among that backlog's items.
        PtmBacklogItemDTO item = backlogItem(id, workItemById);
        return item == null ? null : item.getBusinessUnit();
    }

    @Override
    public Map getBusinessUnitByWorkItemId(Long workItemId) {
        // Fetches the work item first, then resolves through its backlog.
        return getBusinessUnitByWorkItemId(workItemId, ptmService.getWorkItemRecord(workItemId));
    }

    @Override
    public Map getBpmDataByWorkItemId(Long id, PtmWorkItemRecordDTO workItemRecord) {
        PtmBacklogItemDTO item = backlogItem(id, workItemRecord);
        return item == null ? null : item.getData();
    }

    @Override
    public Map getBpmDataByWorkItemId(Long workItemId) {
        return getBpmDataByWorkItemId(workItemId, ptmService.getWorkItemRecord(workItemId));
    }

    @Override
    public PtmWorkItemRecordDTO getPtmWorkItemRecord(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        // Null when the backlog is unknown or has no work item.
        return backlog == null || backlog.getWorkItemId() == null ? null : ptmService.getWorkItemRecord(backlog.getWorkItemId());
    }

    /**
     * Gives the user a backlog of their own on the same work item.
     */
    @Override
    public boolean assistBacklog(Long backlogId, String userId) {
        // True when PTM returns a copy; the name comes from IAM and may be null.
        return ptmService.copyBacklog(backlogId, userId, userName(userId)) != null;
    }

    @Override
    public TaskCardDTO translateBacklogForMQTT(PtmBacklog backlog) {
        PtmBacklogRecordDTO record = ptmService.getBacklogRecord(backlog.getBacklogId());
        // When PTM no longer knows the backlog, the local row fills the card, with its creation
        // time as the start.
        TaskCardDTO taskCard = record == null ? TaskCardDTO.of(backlog.getBacklogId(), backlog.getTaskName(), backlog.getPerformerId(),
                backlog.getTenantId(), backlog.getCreateTime(), backlog.getPlanEndTime())
                : TaskCardDTO.of(backlog.getBacklogId(), record.getName(), record.getPerformerId(), record.getTenantId(), record.getStartTime(),
                record.getPlanEndTime());
        // Overdue uses PTM's closed flag when there is a record, else the local one, checked
        // against the card's end time.
        taskCard.setOverdue(isOverdue(record == null ? backlog.getClosed() : record.getClosed(), taskCard.getEndTime()));
        return taskCard;
    }

    @Override
    public int increaseProjectCardReadCount(Long projectOptId) {
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(projectOptId);
        if (card == null) {
            return 0;
        }
        // The count is read, then written back plus one; a null count becomes 1.
        ptmService.updateProjectCard(projectOptId, Collections.singletonMap("readCount", increment(card.getReadCount())));
        return 1;
    }

    @Override
    public int increaseBacklogReadCount(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null) {
            return 0;
        }
        ptmService.updateBacklog(backlogId, Collections.singletonMap("readCount", increment(backlog.getReadCount())));
        return 1;
    }

    @Override
    public int updateProjectCardFavorite(Long objectId, Integer favorite) {
        // Sent for any id without a lookup, so the result is 1 in every case.
        ptmService.updateProjectCard(objectId, Collections.singletonMap("favorite", favorite));
        return 1;
    }

    @Override
    public int updateBacklogFavorite(Long objectId, Integer favorite) {
        ptmService.updateBacklog(objectId, Collections.singletonMap("favorite", favorite));
        return 1;
    }

    @Override
    public LocalDateTime getProjectCardLastModifyTime(String id, String tenantId) {
        // Local table, matched on both id and tenant; null when no row matches.
        PtmProjectCard card = ptmProjectCardMapper.selectOne(new QueryWrapper<PtmProjectCard>().eq("id", id).eq("tenant_id", tenantId));
        return card == null ? null : card.getModifyDate();
    }

    @Override
    public LocalDateTime getBacklogLastModifyTime(String id, String tenantId) {
        // Matched on backlog_id, the PTM backlog id, not the local row id.
        PtmBacklog backlog = ptmBacklogMapper.selectOne(new QueryWrapper<PtmBacklog>().eq("backlog_id", id).eq("tenant_id", tenantId));
        return backlog == null ? null : backlog.getModifyDate();
    }

    /**
     * The original work item of an overdue backlog: the one the backlog is on, with its performer.
     */
    @Override
    public BpmActivityWorkitem getOverdueOriginalByBacklogId(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        // The backlog's work item, with its own performer; a backlog without a work item gives
        // null.
        return backlog == null ? null : translateWorkitemByWorkItemId(backlog.getWorkItemId());
    }

    /**
     * The candidates of the activity's assistant role, relative to the project's person in charge;
     * empty when the activity has no such role.
     */
    @Override
    public List<TmUserResponseDto> getAssistantList(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog == null) {
            return new ArrayList<>();
        }
        // The action is looked up by the backlog's project and task definition codes on the
        // task-card page.
        TmActivityResponseDTO activityAction = themeMapService.getActivityAction(backlog.getProjectDefCode(), backlog.getTaskDefCode(), TmPageName.TASK_CARD_NAME.getValue());
        if (activityAction == null || activityAction.getAssistant() == null) {
            return new ArrayList<>();
        }
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(backlog.getProjectCardId());
        // The person in charge is null when the card is unknown.
        return eocFacadeService.query(activityAction.getAssistant(), card == null ? null : card.getPersonInCharge(), null, null);
    }

    /**
     * Moves the backlog of the original work item from one performer to another; false when the
     * work item is unknown, of another tenant, or not the from-user's.
     */
    @Override
    public Boolean reassignOverdueBacklog(Long originalWorkItemId, String fromUserId, String toUserId, String tenantId) {
        PtmWorkItemRecordDTO workItem = ptmService.getWorkItemRecord(originalWorkItemId);
        // A null tenantId skips the tenant check; the from-user must be the work item's current
        // performer.
        if (workItem == null || workItem.getBacklogId() == null || (tenantId != null && !tenantId.equals(workItem.getTenantId()))
                || !Objects.equals(fromUserId, workItem.getPerformerId())) {
            return false;
        }
        // The new performer is set on the backlog the work item belongs to, not on the work item.
        changePerformer(workItem.getBacklogId(), toUserId, userName(toUserId));
        return true;
    }

    /**
     * Makes the route the selected one of its main task.
     */
    @Override
    public Boolean setDefaultRoute(Long id) {
        List<Map<String, Object>> route = routeMapper.selectMaps(new QueryWrapper<Route>().select("main_task_id").eq("id", id));
        if (route.isEmpty()) {
            return false;
        }
        // Every route of the main task is cleared first and the chosen one set after, so exactly
        // one ends up selected; the other order would clear the new choice too.
        routeMapper.update(null, new UpdateWrapper<Route>().eq("main_task_id", route.get(0).get("main_task_id")).set("selected", 0));
        routeMapper.update(null, new UpdateWrapper<Route>().eq("id", id).set("selected", 1));
        return true;
    }

    /**
     * The task's open backlog in the tenant, else any of its backlogs there.
     */
    @Override
    public Long getBacklogId(String tenantId, Long taskId) {
        List<Long> ids = nullToEmpty(ptmService.queryBacklogPartialByTaskIds(Collections.singletonList(taskId))).stream()
                .map(PtmBacklogPartialDTO::getId).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return null;
        }
        // Full records are needed for tenant and closed; a null tenantId keeps every tenant.
        List<PtmBacklogRecordDTO> backlogs = ptmService.getBacklogRecordByBacklogIds(ids).stream()
                .filter(backlog -> tenantId == null || tenantId.equals(backlog.getTenantId())).collect(Collectors.toList());
        // The first open backlog in the tenant, else the first in the tenant, else null when the
        // tenant has none.
        return backlogs.stream().filter(backlog -> !Boolean.TRUE.equals(backlog.getClosed())).findFirst()
                .map(PtmBacklogRecordDTO::getId).orElse(backlogs.isEmpty() ? null : backlogs.get(0).getId());
    }

    /**
     * PTM is on when its host is set.
     */
    @Override
    public boolean enablePTM() {
        return StringUtils.isNotBlank(envProperties.getPtmUri());
    }

    /**
     * Closes the backlog in PTM and in the local table for the admin.
     */
    @Override
    public Boolean submitBySuperAdmin(Long backlogId, AuthoredUser authoredUser) {
        Map<String, Object> request = new HashMap<>();
        // PTM takes the tenant and the backlog id, the latter under the key "backLogId".
        request.put("tenantId", authoredUser.getTenantId());
        request.put("backLogId", backlogId);
        ptmService.taskcardForceclose(request);
        // The local row is closed only after the PTM call returns, with closed and modify times
        // set to now.
        ptmBacklogMapper.update(null, new UpdateWrapper<PtmBacklog>().eq("backlog_id", backlogId)
                .set("closed", 1).set("closed_time", LocalDateTime.now()).set("modify_date", LocalDateTime.now()));
        return true;
    }

    @Override
    public List<BacklogDTO> dealOverdueBacklog(List<PtmBacklogDTO> ptmBacklogList) {
        // Same mapping as dealExceptionData, then the type of every entry becomes the overdue
        // type.
        List<BacklogDTO> list = dealExceptionData(ptmBacklogList);
        list.forEach(backlog -> backlog.setType(GlobalConstant.OVERDUE_BACKLOG_TYPE));
        return list;
    }

    @Override
    public List<BacklogDTO> dealExceptionData(List<PtmBacklogDTO> ptmBacklogList) {
        // The source's create time becomes the backlog's start time.
        return nullToEmpty(ptmBacklogList).stream().map(item -> toBacklog(item.getBacklogId(), item.getWorkItemId(), item.getTaskName(),
                item.getTaskDefCode(), item.getPerformerId(), item.getPerformerName(), item.getCreateTime(), item.getPlanEndTime(),
                item.getClosed(), item.getTenantId(), item.getType())).collect(Collectors.toList());
    }

    @Override
    public List<BacklogDTO> dealBacklogList(List<PtmTaskCardItemDTO> backlogList) {
        return nullToEmpty(backlogList).stream().map(item -> toBacklog(item.getBacklogId(), item.getWorkItemId(), item.getTaskName(),
                item.getTaskDefCode(), item.getPerformerId(), item.getPerformerName(), item.getCreateTime(), item.getPlanEndTime(),
                item.getClosed(), item.getTenantId(), item.getType())).collect(Collectors.toList());
    }

    /**
     * The overdue open backlogs of the project card in the tenant.
     */
    @Override
    public List<TaskExceptionDTO> getTaskException(long taskId, String tenantId) {
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(taskId);
        if (detail == null) {
            return new ArrayList<>();
        }
        return nullToEmpty(detail.getBacklogs()).stream()
                .filter(backlog -> (tenantId == null || tenantId.equals(backlog.getTenantId())) && isOverdue(backlog.getClosed(), backlog.getPlanEndTime()))
                .map(backlog -> {
                    TaskExceptionDTO exception = new TaskExceptionDTO();
                    exception.setBacklogId(backlog.getId());
                    exception.setTaskName(backlog.getName());
                    exception.setTaskDefCode(backlog.getTaskDefCode());
                    exception.setPerformerId(backlog.getPerformerId());
                    exception.setPerformerName(backlog.getPerformerName());
                    exception.setPlanEndTime(backlog.getPlanEndTime());
                    return exception;
                }).collect(Collectors.toList());
    }

    /**
     * The from-performer's backlogs among the ids go to the to-performer.
     */
    @Override
    public void handoverPTMTask(String fromPerformerId, String toPerformerId, List<Long> backlogIds) {
        if (CollectionUtils.isEmpty(backlogIds)) {
            return;
        }
        // The name is looked up once and used for every backlog moved.
        String toPerformerName = userName(toPerformerId);
        for (PtmBacklogRecordDTO backlog : ptmService.getBacklogRecordByBacklogIds(backlogIds)) {
            // Backlogs of any other performer are left as they are, without an error.
            if (Objects.equals(fromPerformerId, backlog.getPerformerId())) {
                changePerformer(backlog.getId(), toPerformerId, toPerformerName);
            }
        }
    }

    /**
     * The from-user's project cards of the acting user's tenant among the ids get the to-user as
     * person in charge.
     */
    @Override
    public void handoverPtmProject(AuthoredUser authoredUser, String fromPerformerId, String toPerformerId, List<Long> projectIds) {
        if (CollectionUtils.isEmpty(projectIds)) {
            return;
        }
        // A single change map is built once and sent for every card that matches.
        Map<String, Object> changes = new HashMap<>();
        changes.put("personInCharge", toPerformerId);
        changes.put("personInChargeName", userName(toPerformerId));
        for (PtmProjectCardRecordDTO card : ptmService.getProjectCardRecordByProjectCardIds(projectIds)) {
            // authoredUser must be non-null; cards of another tenant or another person in charge
            // are skipped.
            if (Objects.equals(fromPerformerId, card.getPersonInCharge()) && Objects.equals(authoredUser.getTenantId(), card.getTenantId())) {
                ptmService.updateProjectCard(card.getId(), changes);
            }
        }
    }

    @Override
    public void reassignBacklog(PtmBacklogReassignRequestDTO request) {
        // A name given with the request is used as is; otherwise IAM is asked, and the name may
        // end up null.
        String performerName = StringUtils.isNotBlank(request.getPerformerName()) ? request.getPerformerName() : userName(request.getPerformerId());
        for (Long backlogId : nullToEmpty(request.getBacklogIds())) {
            changePerformer(backlogId, request.getPerformerId(), performerName);
        }
    }

    @Override
    public List<BacklogDTO> queryBacklogListByBacklogId(String tenantId, List<String> backlogIds) {
        return queryBacklogList(tenantId, backlogIds);
    }

    private TaskPanelDTO taskPanel(Task task) {
        if (task == null) {
            return null;
        }
        TaskPanelDTO taskPanel = new TaskPanelDTO();
        taskPanel.setTask(task);
        // Activities are all backlogs of the card's detail, closed ones included, each marked with
        // its state.
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(task.getId());
        taskPanel.setActivities(nullToEmpty(detail == null ? null : detail.getBacklogs()).stream().map(backlog -> {
            TaskPanelActivityDTO activity = new TaskPanelActivityDTO();
            activity.setId(backlog.getId());
            activity.setTaskId(backlog.getTaskId());
            activity.setTmActivityId(backlog.getTaskDefCode());
            activity.setName(backlog.getName());
            activity.setState(state(backlog.getClosed()));
            activity.setPerformerId(backlog.getPerformerId());
            activity.setPerformerName(backlog.getPerformerName());
            activity.setPlanEndTime(backlog.getPlanEndTime());
            activity.setClosed(Boolean.TRUE.equals(backlog.getClosed()));
            return activity;
        }).collect(Collectors.toList()));
        return taskPanel;
    }

    /** The records of the tenant (any tenant when null), open or closed as asked (both when null). */
    private List<BacklogDTO> toBacklogList(String tenantId, List<PtmBacklogRecordDTO> records, Boolean closed) {
        return nullToEmpty(records).stream()
                .filter(record -> (tenantId == null || tenantId.equals(record.getTenantId()))
                        && (closed == null || closed == Boolean.TRUE.equals(record.getClosed())))
                .map(record -> toBacklog(record.getId(), record.getWorkItemId(), record.getName(), record.getTaskDefCode(),
                        record.getPerformerId(), record.getPerformerName(),
                        record.getStartTime() == null ? record.getCreateTime() : record.getStartTime(), record.getPlanEndTime(),
                        record.getClosed(), record.getTenantId(), record.getType()))
                .collect(Collectors.toList());
    }

    private static BacklogDTO toBacklog(Long id, Long workItemId, String name, String taskDefCode, String performerId,
                                        String performerName, LocalDateTime startTime, LocalDateTime endTime, Boolean closed,
                                        String tenantId, Integer type) {
        BacklogDTO backlog = new BacklogDTO();
        backlog.setId(id);
        backlog.setWorkItemId(workItemId);
        backlog.setName(name);
        backlog.setTmActivityId(taskDefCode);
        backlog.setPerformerId(performerId);
        backlog.setPerformerName(performerName);
        // The performer also stands as the owner of the backlog.
        backlog.setOwnerUserId(performerId);
        backlog.setStartTime(startTime);
        backlog.setEndTime(endTime);
        backlog.setState(state(closed));
        backlog.setTenantId(tenantId);
        backlog.setType(type);
        return backlog;
    }

    private PtmBacklogItemDTO backlogItem(Long workItemId, PtmWorkItemRecordDTO workItem) {
        if (workItem == null || workItem.getBacklogId() == null) {
            return null;
        }
        List<PtmBacklogItemDTO> items = nullToEmpty(ptmService.getBacklogByBacklogIds(Collections.singletonList(workItem.getBacklogId())));
        // The item of this work item, else the backlog's first item; null when PTM returns none.
        return items.stream().filter(item -> Objects.equals(workItemId, item.getWorkItemId())).findFirst()
                .orElse(items.isEmpty() ? null : items.get(0));
    }

    private void changePerformer(Long backlogId, String performerId, String performerName) {
        Map<String, Object> changes = new HashMap<>();
        changes.put("performerId", performerId);
        changes.put("performerName", performerName);
        ptmService.updateBacklog(backlogId, changes);
    }

    /** The user's name in IAM, or null when IAM doesn't know the user. */
    private String userName(String userId) {
        // A blank id skips IAM and gives a null name.
        UserDTO user = StringUtils.isBlank(userId) ? null : userService.query(userId);
        return user == null ? null : user.getName();
    }

    private static int state(Boolean closed) {
        // Anything but TRUE, null included, maps to the open state 1.
        return Boolean.TRUE.equals(closed) ? ActivityState.COMPLETED.getCode() : OPEN_STATE;
    }

    private static boolean isOverdue(Boolean closed, LocalDateTime planEndTime) {
        // A null closed flag counts as open; no plan end means never overdue; checked against the
        // server clock at the time of the call.
        return !Boolean.TRUE.equals(closed) && planEndTime != null && planEndTime.isBefore(LocalDateTime.now());
    }

    private static int increment(Integer count) {
        // A null count becomes 1, so the first read writes 1.
        return count == null ? 1 : count + 1;
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (from the day's start, or to its end); null when blank. */
    private static LocalDateTime parseTime(String text, boolean endOfDay) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Exactly ten characters are parsed as an ISO day; any other length goes to
        // TimeUtils.parse.
        if (text.trim().length() == 10) {
            LocalDate day = LocalDate.parse(text.trim());
            return endOfDay ? day.atTime(23, 59, 59) : day.atStartOfDay();
        }
        return TimeUtils.parse(text.trim());
    }

    private static List<Long> toLongs(List<String> ids) {
        // Blank ids are dropped and the rest trimmed; a non-numeric id throws
        // NumberFormatException.
        return nullToEmpty(ids).stream().filter(StringUtils::isNotBlank).map(id -> Long.valueOf(id.trim())).collect(Collectors.toList());
    }

    private static <T> List<T> nullToEmpty(List<T> list) {
        // Null becomes an immutable empty list; the callers here only read from it.
        return list == null ? Collections.emptyList() : list;
    }
}
