/*
 * Builds project cards from the local task table. Open main tasks whose person in charge is in a
 * given user id set become cards, and their open sub tasks become the card's task items. Overdue
 * flags come from due dates, and exception flags come from the activity mapper. Both public list
 * methods feed a user id set into cardsOf, and the agent and app permission extras come from the
 * parent class. Card abstracts reuse ProjectHandleService.cardAbstract, so both engines return the
 * same map shape.
 */
package com.drarenor.athena.atmc.project.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Project cards of this service's own flow engine: main tasks (main_task_id 0) of the task table, their sub tasks as
 * the card's tasks.
 */
@Service
public class BpmProjectHandleService extends ProjectHandleParentService {

    /** State of a task voided by its process serial number. */
    private static final int STATE_VOID = 4;

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private TaskQueryService taskQueryService;

    /**
     * The steps of one activity of the project, with their data and work items.
     */
    public List<Map> getProjectCard(AuthoredUser user, long projectId, String tmActivityId) {
        // The activity id is wrapped in a singleton list to query one activity, and the step rows
        // come back as raw maps.
        return bpmActivityMapper.selectActivityDataByTaskIdAndTmActivityId(projectId, Collections.singletonList(tmActivityId));
    }

    public Map getProjectCardAbstract(AuthoredUser user, long projectId, String tmActivityId, boolean needHistoryInfo) {
        // The step rows become the abstract's tasks, so taskCount equals the number of step rows.
        return ProjectHandleService.cardAbstract(projectId, tmActivityId, getProjectCard(user, projectId, tmActivityId));
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId) {
        return getProjectList(user, clientId, false);
    }

    /**
     * The open projects the user, or a user the user acts for, is in charge of; with display info, each card also gets
     * its app, permission and agent.
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId, boolean withDisplayInfo) {
        // The LinkedHashSet keeps the user first and drops a proxied user who is also the user.
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(user.getUserId());
        userIds.addAll(taskQueryService.getPorxyUser(user));
        List<ProjectCardDTO> cards = cardsOf(user, user.getTenantId(), userIds);
        if (withDisplayInfo) {
            handleAgentInfo(user, cards);
            handelAppPermission(cards);
        }
        return cards;
    }

    /**
     * The open projects the employees in the structures are in charge of, with app and permission.
     */
    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        // Employee ids are collected through nested departments; an empty set yields an empty list
        // without a query.
        List<ProjectCardDTO> cards = cardsOf(user, user.getTenantId(), ProjectHandleService.employeeUserIds(personnelStructures));
        handelAppPermission(cards);
        return cards;
    }

    private List<ProjectCardDTO> cardsOf(AuthoredUser user, String tenantId, Collection<String> userIds) {
        // An empty id set returns before any query.
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Main tasks are rows with main_task_id 0. Completed and voided ones are left out, and the
        // newest come first.
        List<Task> projects = taskMapper.selectList(new QueryWrapper<Task>().eq("tenant_id", tenantId).eq("main_task_id", 0)
                .in("person_in_charge", userIds).notIn("state", ActivityState.COMPLETED.getCode(), STATE_VOID).orderByDesc("create_time"));
        if (projects.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> ids = projects.stream().map(Task::getId).collect(Collectors.toList());
        // Sub tasks of all projects come in one query, grouped by main task id. A project without
        // open sub tasks has no map entry and falls back to an empty list below.
        Map<Long, List<Task>> subTasks = taskMapper.selectList(new QueryWrapper<Task>().in("main_task_id", ids)
                .notIn("state", ActivityState.COMPLETED.getCode(), STATE_VOID)).stream().collect(Collectors.groupingBy(Task::getMainTaskId));
        Set<Long> exceptional = new LinkedHashSet<>();
        // An exceptional activity marks its task id, and, when that id is an open sub task, its
        // project too. Example: an activity on sub task 7 of project 3 adds 7 and 3, so card 3 is
        // flagged.
        for (Map<String, Object> activity : activityMapper.getTaskExceptionActivity(ids)) {
            Long taskId = MapUtils.getLong(activity, "taskId");
            exceptional.add(taskId);
            subTasks.values().forEach(tasks -> tasks.stream().filter(task -> Objects.equals(task.getId(), taskId))
                    .forEach(task -> exceptional.add(task.getMainTaskId())));
        }
        // One clock reading is shared by all cards, so every overdue check compares against the
        // same moment.
        LocalDateTime now = LocalDateTime.now();
        List<ProjectCardDTO> cards = new ArrayList<>();
        for (Task project : projects) {
            List<Task> tasks = subTasks.getOrDefault(project.getId(), Collections.emptyList());
            ProjectCardDTO card = new ProjectCardDTO();
            card.setId(project.getId());
            // The task name is used when there is no project name.
            card.setProjectName(project.getProjectName() == null ? project.getName() : project.getProjectName());
            card.setTmTaskId(project.getTmTaskId());
            card.setOwnerUserId(project.getPersonInCharge());
            card.setIsOwner(Objects.equals(user.getUserId(), project.getPersonInCharge()));
            // A missing emergency level shows as 0.
            card.setEmergency(project.getEmergency() == null ? 0 : project.getEmergency());
            card.setTasks(tasks.stream().map(BpmProjectHandleService::taskItem).collect(Collectors.toList()));
            card.setTaskCount(tasks.size());
            // A card is overdue when the project or any of its open sub tasks is.
            card.setOverdue(isOverdue(project, now) || tasks.stream().anyMatch(task -> isOverdue(task, now)));
            card.setException(exceptional.contains(project.getId()));
            cards.add(card);
        }
        return cards;
    }

    private static boolean isOverdue(Task task, LocalDateTime now) {
        // The due date takes precedence over the end time; with neither, the task is not overdue.
        // Example: a due date of yesterday and an end time next week make the task overdue.
        LocalDateTime end = task.getDueDate() == null ? task.getEndTime() : task.getDueDate();
        return end != null && end.isBefore(now);
    }

    /**
     * Only five fields of each sub task go into the card.
     */
    private static Map<String, Object> taskItem(Task task) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", task.getId());
        item.put("name", task.getName());
        item.put("state", task.getState());
        item.put("personInCharge", task.getPersonInCharge());
        item.put("endTime", task.getEndTime());
        return item;
    }
}
