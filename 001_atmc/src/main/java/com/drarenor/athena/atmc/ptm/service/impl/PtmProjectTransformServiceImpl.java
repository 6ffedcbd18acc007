/*
 * Reads project cards from PTM through PtmService and turns them into ProjectCardDTOs, each
 * carrying its open backlogs as task items and flagged overdue or exceptional from those items.
 * The read paths funnel into toProjectCards, which makes one PTM detail request per card and hands
 * each card to toProjectCard. The write paths send name and time changes, or a forced close, back
 * to PTM. getTaskEnginePanelInfo builds on the panel that PtmTransformService assembles.
 * toProjectCard reads the signed-in user from AppAuthContextHolder only to set the owner flag.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.OperateException;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The PTM side of the project operations: PTM project cards as ProjectCardDTOs and task panels,
 * and their changes written back to PTM.
 */
@Service
public class PtmProjectTransformServiceImpl implements PtmProjectTransformService {

    /** The type of an exception backlog (overdue ones are GlobalConstant.OVERDUE_BACKLOG_TYPE). */
    private static final int EXCEPTION_BACKLOG_TYPE = 11;

    /**
     * Remote PTM client; every card list, card detail and card update in this class goes through
     * it.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Turns an id that may name a card or one of its projects into the card as a Task, and builds
     * the main panel that getTaskEnginePanelInfo extends.
     */
    @Autowired
    private PtmTransformService ptmTransformService;

    /**
     * Local copy of project cards; only closeProjectCard writes to it, after PTM has been updated.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    /**
     * Local backlog table, read only by translateProjectCardForMQTT, so that card's tasks come
     * from local rows rather than from PTM.
     */
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * The current user's project cards in the tenant (those they are in charge of).
     */
    @Override
    public List<ProjectCardDTO> queryProjectCardList(String tenantId) {
        // Without a signed-in user there is no user id to ask PTM with, so the result is an empty
        // list rather than an error.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        if (user == null) {
            return new ArrayList<>();
        }
        // PTM is asked by user id alone and the tenant filter runs here; a null tenantId keeps the
        // cards of every tenant.
        return toProjectCards(ptmService.queryProjectCardList(Collections.singletonList(user.getUserId())).stream()
                .filter(card -> tenantId == null || tenantId.equals(card.getTenantId())).collect(Collectors.toList()));
    }

    @Override
    public List<ProjectCardDTO> queryProjectCardList(List<String> idList) {
        // Blank ids are dropped and the rest are trimmed and parsed, so [" 12 ", ""] becomes [12];
        // a non-numeric id makes Long.valueOf throw NumberFormatException.
        return queryPinningProjectCardById(idList == null ? null : idList.stream().filter(StringUtils::isNotBlank)
                .map(id -> Long.valueOf(id.trim())).collect(Collectors.toList()));
    }

    @Override
    public List<ProjectCardDTO> queryPinningProjectCardById(List<Long> idList) {
        // A null or empty id list returns at once without a PTM call.
        return CollectionUtils.isEmpty(idList) ? new ArrayList<>() : toProjectCards(ptmService.getProjectCardRecordByProjectCardIds(idList));
    }

    /**
     * For each entry of "data" (taskId: a project card or one of its projects; taskName, startTime,
     * endTime, each optional) the card's name and times change in PTM; returns the cards changed.
     * A card of another tenant than the user's is refused.
     */
    @Override
    public int batchUpdateAllProjectNameAndTime(Map paramMap) {
        int result = 0;
        // "data" must hold a list of maps; because the cast is unchecked, any other value fails
        // with a ClassCastException.
        List<Map> list = (List) paramMap.get("data");
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        for (Map entry : list) {
            Map<String, Object> changes = new HashMap<>();
            // Only non-null input keys go into the change map, so an entry without startTime
            // leaves PTM's start time as it is. The input key taskName is sent to PTM as
            // projectName.
            if (entry.get("taskName") != null) {
                changes.put("projectName", String.valueOf(entry.get("taskName")));
            }
            if (entry.get("startTime") != null) {
                changes.put("startTime", TimeUtils.parse(String.valueOf(entry.get("startTime"))));
            }
            if (entry.get("endTime") != null) {
                changes.put("endTime", TimeUtils.parse(String.valueOf(entry.get("endTime"))));
            }
            // taskId may be a project id. The returned Task always carries the card's own id, so
            // the update is applied to the card.
            Task card = ptmTransformService.translateProjectOrProjectCard(MapUtils.getLong(entry, "taskId"));
            // Unknown ids and entries with nothing to change are skipped and not counted.
            if (card == null || changes.isEmpty()) {
                continue;
            }
            // The tenant check runs entry by entry, so when a later entry is refused, the
            // exception ends the loop and the updates already sent for earlier entries stay in
            // PTM.
            if (user == null || !StringUtils.equals(user.getTenantId(), card.getTenantId())) {
                throw new OperateException("no permission");
            }
            ptmService.updateProjectCard(card.getId(), changes);
            result++;
        }
        return result;
    }

    /**
     * Closes the card (map: projectCardId, tenantId) in PTM, then its local copy; returns the cards
     * closed.
     */
    @Override
    public int closeProjectCard(Map<String, Object> map) {
        Long projectCardId = MapUtils.getLong(map, "projectCardId");
        // PTM receives the whole input map; the local row is then updated by card id and tenant,
        // so a close that throws in PTM leaves the local state untouched.
        ptmService.projectcardForceclose(map);
        ptmProjectCardMapper.updateState(projectCardId, MapUtils.getString(map, "tenantId"));
        // The result is 1 in every case; a failure shows up only as an exception from the calls
        // above.
        return 1;
    }

    /**
     * The panel of the PTM project card taskId; null when PTM has no such card or project.
     */
    @Override
    public TaskPanelV2DTO getTaskEnginePanelInfo(Long taskId, AuthoredUser authoredUser) {
        // The panel's task is the card as a Task, and its activities are the card's backlogs,
        // closed ones included.
        TaskPanelDTO panel = ptmTransformService.getMainTaskEnginePanelInfo(taskId, authoredUser);
        if (panel == null) {
            return null;
        }
        Task card = panel.getTask();
        TaskExtendDTO task = new TaskExtendDTO();
        // Copies the Task's matching properties into the extended DTO, then sets the two flags
        // that only this DTO has.
        BeanUtils.copyProperties(card, task);
        // authoredUser must be non-null here. The user owns the card when their id equals the
        // card's person in charge.
        task.setIsOwner(Objects.equals(authoredUser.getUserId(), card.getPersonInCharge()));
        // The card counts as finished only when its state equals the code of
        // ActivityState.COMPLETED.
        task.setFinished(Objects.equals(ActivityState.COMPLETED.getCode(), card.getState()));
        TaskPanelV2DTO taskPanel = new TaskPanelV2DTO();
        taskPanel.setTask(task);
        taskPanel.setActivities(panel.getActivities());
        return taskPanel;
    }

    /**
     * The local card with its open backlogs in the tenant as tasks.
     */
    @Override
    public ProjectCardDTO translateProjectCardForMQTT(PtmProjectCard projectCard, String tenantId) {
        // Reads local rows rather than PTM: only backlogs of this card and tenant with closed = 0,
        // so the card's taskCount counts open backlogs only.
        List<PtmProjectCardItemDTO> tasks = ptmBacklogMapper.selectList(new QueryWrapper<PtmBacklog>()
                .eq("project_card_id", projectCard.getId()).eq("tenant_id", tenantId).eq("closed", 0)).stream()
                .map(backlog -> item(backlog.getBacklogId(), backlog.getProjectCardId(), backlog.getTaskName(), backlog.getClosed(),
                        backlog.getPlanEndTime(), backlog.getType()))
                .collect(Collectors.toList());
        return toProjectCard(projectCard.getId(), projectCard.getProjectName(), projectCard.getProjectDefCode(),
                projectCard.getPersonInCharge(), tasks);
    }

    /**
     * The card's backlogs: id, name, performer, task code, times, closed and overdue; empty when PTM
     * doesn't know the card or it is another tenant's.
     */
    @Override
    public List<Map> getTaskListInProjectCard(AuthoredUser authoredUser, Long objectId) {
        List<Map> tasks = new ArrayList<>();
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(objectId);
        // A card PTM doesn't know, or one without backlogs, gives an empty list.
        if (detail == null || detail.getBacklogs() == null) {
            return tasks;
        }
        for (PtmBacklogRecordDTO backlog : detail.getBacklogs()) {
            // Backlogs of another tenant are skipped; with a null user, or a backlog that has no
            // tenant, the backlog is kept.
            if (authoredUser != null && backlog.getTenantId() != null && !backlog.getTenantId().equals(authoredUser.getTenantId())) {
                continue;
            }
            Map<String, Object> task = new HashMap<>();
            task.put("id", backlog.getId());
            task.put("name", backlog.getName());
            task.put("tmActivityId", backlog.getTaskDefCode());
            task.put("performerId", backlog.getPerformerId());
            task.put("performerName", backlog.getPerformerName());
            // PTM may leave the start time empty; the creation time then stands in for it.
            task.put("startTime", backlog.getStartTime() == null ? backlog.getCreateTime() : backlog.getStartTime());
            task.put("endTime", backlog.getPlanEndTime());
            // A null closed flag is reported as false.
            task.put("closed", Boolean.TRUE.equals(backlog.getClosed()));
            task.put("overdue", isOverdue(backlog.getClosed(), backlog.getPlanEndTime()));
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * One ProjectCardDTO a card, with the task items of that card.
     */
    @Override
    public List<ProjectCardDTO> setProjectCardList(List<PtmProjectCard> ptmProjectCardList, List<PtmProjectCardItemDTO> taskList) {
        List<ProjectCardDTO> cards = new ArrayList<>();
        // A null card list gives an empty result. Each card keeps the items whose projectCardId
        // equals its id, so items of cards that aren't listed are dropped.
        for (PtmProjectCard card : ptmProjectCardList == null ? Collections.<PtmProjectCard>emptyList() : ptmProjectCardList) {
            List<PtmProjectCardItemDTO> tasks = taskList == null ? new ArrayList<>() : taskList.stream()
                    .filter(item -> Objects.equals(card.getId(), item.getProjectCardId())).collect(Collectors.toList());
            cards.add(toProjectCard(card.getId(), card.getProjectName(), card.getProjectDefCode(), card.getPersonInCharge(), tasks));
        }
        return cards;
    }

    /** The cards with their open backlogs (from the card's detail) as tasks. */
    private List<ProjectCardDTO> toProjectCards(List<PtmProjectCardRecordDTO> records) {
        List<ProjectCardDTO> cards = new ArrayList<>();
        for (PtmProjectCardRecordDTO record : records == null ? Collections.<PtmProjectCardRecordDTO>emptyList() : records) {
            // One PTM detail request per card, so a list of n cards costs n remote calls here.
            PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(record.getId());
            // Closed backlogs are left out, so taskCount and both flags depend on open backlogs
            // only.
            List<PtmProjectCardItemDTO> tasks = detail == null || detail.getBacklogs() == null ? new ArrayList<>()
                    : detail.getBacklogs().stream().filter(backlog -> !Boolean.TRUE.equals(backlog.getClosed()))
                    .map(backlog -> item(backlog.getId(), record.getId(), backlog.getName(), backlog.getClosed(),
                            backlog.getPlanEndTime(), backlog.getType()))
                    .collect(Collectors.toList());
            cards.add(toProjectCard(record.getId(), record.getProjectName(), record.getProjectDefCode(), record.getPersonInCharge(), tasks));
        }
        return cards;
    }

    /** A card is overdue or exceptional when one of its open tasks is. */
    private static ProjectCardDTO toProjectCard(Long id, String projectName, String projectDefCode, String personInCharge,
                                                List<PtmProjectCardItemDTO> tasks) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        ProjectCardDTO card = new ProjectCardDTO();
        card.setId(id);
        card.setProjectName(projectName);
        card.setTmTaskId(projectDefCode);
        card.setOwnerUserId(personInCharge);
        // No signed-in user means no card is marked as owned.
        card.setIsOwner(user != null && Objects.equals(user.getUserId(), personInCharge));
        card.setTasks(tasks);
        card.setTaskCount(tasks.size());
        // A card is overdue when any open task has a past plan end, or is open with the overdue
        // backlog type. For example, an open task of an ordinary type whose plan end was an hour
        // ago makes the card overdue.
        card.setOverdue(tasks.stream().anyMatch(task -> isOverdue(task.getClosed(), task.getPlanEndTime())
                || (!Boolean.TRUE.equals(task.getClosed()) && Objects.equals(GlobalConstant.OVERDUE_BACKLOG_TYPE, task.getType()))));
        // Only open tasks of EXCEPTION_BACKLOG_TYPE make a card exceptional; closed ones never
        // count.
        card.setException(tasks.stream().anyMatch(task -> !Boolean.TRUE.equals(task.getClosed())
                && Objects.equals(EXCEPTION_BACKLOG_TYPE, task.getType())));
        return card;
    }

    /**
     * Builds the task item that toProjectCard reads its overdue and exception flags from.
     */
    private static PtmProjectCardItemDTO item(Long backlogId, Long projectCardId, String taskName, Boolean closed,
                                              LocalDateTime planEndTime, Integer type) {
        PtmProjectCardItemDTO item = new PtmProjectCardItemDTO();
        item.setBacklogId(backlogId);
        item.setProjectCardId(projectCardId);
        item.setTaskName(taskName);
        item.setClosed(closed);
        item.setPlanEndTime(planEndTime);
        item.setType(type);
        return item;
    }

    /**
     * A null closed flag counts as open, and a task without a plan end is never overdue. The
     * comparison is with the server clock at the moment of the call.
     */
    private static boolean isOverdue(Boolean closed, LocalDateTime planEndTime) {
        return !Boolean.TRUE.equals(closed) && planEndTime != null && planEndTime.isBefore(LocalDateTime.now());
    }
}
