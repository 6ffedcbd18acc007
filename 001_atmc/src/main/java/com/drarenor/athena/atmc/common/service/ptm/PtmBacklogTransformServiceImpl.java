package com.drarenor.athena.atmc.common.service.ptm;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The PTM side of the backlog operations that the approval, reply and close services share:
 * approval progress from a project's backlogs, invitee backlogs, and the local close.
 */
@Service
public class PtmBacklogTransformServiceImpl implements PtmBacklogTransformService {

    private static final int OPEN_STATE = 1;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private UserService userService;

    /**
     * Gives the e-mail's invitee a backlog of their own on the same work item; an address IAM
     * doesn't know performs under the address itself.
     */
    @Override
    public void addEmailBacklog(AuthoredUser user, long backlogId, String email) {
        UserDTO invitee = userService.queryByEmail(email);
        ptmService.copyBacklog(backlogId, invitee == null ? email : invitee.getId(), invitee == null ? email : invitee.getName());
    }

    /**
     * Records the action on the local copy of the backlog and closes it; returns the rows changed.
     */
    @Override
    public Integer closeBacklog(CloseBacklogActionDTO action) {
        LocalDateTime now = LocalDateTime.now();
        UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("backlog_id", action.getId());
        updateWrapper.set("action_id", action.getActionId())
                .set("closed", 1)
                .set("closed_time", now)
                .set("modify_date", now);
        return ptmBacklogMapper.update(null, updateWrapper);
    }

    /**
     * The steps of the work item's project limited to the given task codes.
     */
    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(ApprovalWorkItemByDataDTO dataDTO) {
        List<ApprovalStepDTO> steps = getTaskApprovalList(dataDTO.getWorkItemId());
        if (CollectionUtils.isEmpty(dataDTO.getTaskDefCodes())) {
            return steps;
        }
        return steps.stream().filter(step -> dataDTO.getTaskDefCodes().contains(step.getBpmActivityId())).collect(Collectors.toList());
    }

    /**
     * One step a task of the backlog's project (the id may also be a PTM work item's), in the
     * order the tasks began, each with its backlogs as work items; empty when PTM has neither.
     */
    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(Long workitemId) {
        return activities(workitemId).stream().map(activity -> {
            ApprovalStepDTO step = new ApprovalStepDTO();
            BeanUtils.copyProperties(activity, step);
            return step;
        }).collect(Collectors.toList());
    }

    /**
     * The progress of the backlog (approvalStateMap's backlogId): one activity a task of its
     * project, in the order the tasks began.
     */
    @Override
    public List<ApprovalActivityDTO> programProgress(Map<String,Object> approvalStateMap, AuthoredUser user) {
        return activities(MapUtils.getLong(approvalStateMap, "backlogId"));
    }

    /**
     * The rows of the backlogs of the PTM work items among workItemIds in the tenant whose project
     * and task codes are listed (an empty list takes any): processSerialNumber, tmActivityId,
     * bpmActivityName and workitemId (the work item id).
     */
    @Override
    public List<Map> queryApprovalTask(Map map) {
        List<Map> rows = new ArrayList<>();
        Object ids = map.get("workItemIds");
        if (!(ids instanceof Collection) || ((Collection<?>) ids).isEmpty()) {
            return rows;
        }
        List<Long> workItemIds = ((Collection<?>) ids).stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
        Map<Long, Long> workItemIdOfBacklog = new HashMap<>();
        for (PtmWorkItemRecordDTO workItem : ptmService.getWorkItemRecordByWorkItemIds(workItemIds)) {
            if (workItem.getBacklogId() != null) {
                workItemIdOfBacklog.put(workItem.getBacklogId(), workItem.getWorkItemId());
            }
        }
        Object tenantId = map.get("tenantId");
        Collection<?> projectDefCodes = (Collection<?>) map.get("projectDefCodes");
        Collection<?> taskDefCodes = (Collection<?>) map.get("taskDefCodes");
        Map<Long, String> serialNumbers = new HashMap<>();
        for (PtmBacklogRecordDTO backlog : ptmService.getBacklogRecordByBacklogIds(new ArrayList<>(workItemIdOfBacklog.keySet()))) {
            if ((tenantId != null && !tenantId.equals(backlog.getTenantId()))
                    || (!CollectionUtils.isEmpty(projectDefCodes) && !projectDefCodes.contains(backlog.getProjectDefCode()))
                    || (!CollectionUtils.isEmpty(taskDefCodes) && !taskDefCodes.contains(backlog.getTaskDefCode()))) {
                continue;
            }
            String serialNumber = serialNumbers.computeIfAbsent(backlog.getProjectId() == null ? 0L : backlog.getProjectId(), projectId -> {
                PtmProjectRecordDTO project = projectId == 0L ? null : ptmService.getProjectRecord(projectId);
                return project == null || project.getProcessSerialNumber() == null ? "" : project.getProcessSerialNumber();
            });
            Map<String, Object> row = new HashMap<>();
            row.put("processSerialNumber", serialNumber);
            row.put("tmActivityId", backlog.getTaskDefCode());
            row.put("bpmActivityName", backlog.getName());
            row.put("workitemId", workItemIdOfBacklog.get(backlog.getId()));
            rows.add(row);
        }
        return rows;
    }

    @Override
    public Task translateProjectCardByBacklogId(Long backlogId) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        return backlog == null ? null : ptmTransformService.translateProjectOrProjectCard(backlog.getProjectCardId());
    }

    /** One activity a task of the project of the backlog (or PTM work item) of the id, in the order the tasks began. */
    private List<ApprovalActivityDTO> activities(Long id) {
        List<ApprovalActivityDTO> activities = new ArrayList<>();
        for (List<PtmBacklogRecordDTO> task : projectTasks(backlogOf(id)).values()) {
            activities.add(ApprovalActivityDTO.builder()
                    .id(task.get(0).getActivityId())
                    .bpmActivityId(task.get(0).getTaskDefCode())
                    .bpmActivityName(task.get(0).getName())
                    .state(state(task))
                    .isReexecute(false)
                    .workitemList(workItems(task))
                    .build());
        }
        return activities;
    }

    /** The backlog of the id, or of the PTM work item with that id; null when PTM has neither. */
    private PtmBacklogRecordDTO backlogOf(Long id) {
        if (id == null) {
            return null;
        }
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(id);
        if (backlog == null) {
            PtmWorkItemRecordDTO workItem = ptmService.getWorkItemRecord(id);
            backlog = workItem == null || workItem.getBacklogId() == null ? null : ptmService.getBacklogRecord(workItem.getBacklogId());
        }
        return backlog;
    }

    /** The backlogs of the backlog's project grouped by task code, tasks in the order they began. */
    private Map<String, List<PtmBacklogRecordDTO>> projectTasks(PtmBacklogRecordDTO backlog) {
        Map<String, List<PtmBacklogRecordDTO>> tasks = new LinkedHashMap<>();
        PtmProjectCardDetailDTO detail = backlog == null || backlog.getProjectCardId() == null ? null
                : ptmService.getProjectCardDetail(backlog.getProjectCardId());
        if (detail == null || detail.getBacklogs() == null) {
            return tasks;
        }
        detail.getBacklogs().stream()
                .filter(item -> Objects.equals(backlog.getProjectId(), item.getProjectId()))
                .sorted(Comparator.comparing(PtmBacklogRecordDTO::getCreateTime, Comparator.nullsLast(Comparator.naturalOrder())))
                .forEach(item -> tasks.computeIfAbsent(item.getTaskDefCode(), code -> new ArrayList<>()).add(item));
        return tasks;
    }

    /** Completed when every backlog of the task is closed. */
    private static int state(List<PtmBacklogRecordDTO> task) {
        return task.stream().allMatch(item -> Boolean.TRUE.equals(item.getClosed())) ? ActivityState.COMPLETED.getValue() : OPEN_STATE;
    }

    private static List<ApprovalWorkItemDTO> workItems(List<PtmBacklogRecordDTO> task) {
        return task.stream().map(item -> {
            ApprovalWorkItemDTO workItem = new ApprovalWorkItemDTO();
            workItem.setPerformerId(item.getPerformerId());
            workItem.setPerformerName(item.getPerformerName());
            workItem.setClosedTime(item.getClosedTime());
            workItem.setState(Boolean.TRUE.equals(item.getClosed()) ? ActivityState.COMPLETED.getValue() : OPEN_STATE);
            return workItem;
        }).collect(Collectors.toList());
    }
}
