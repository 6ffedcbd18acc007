/*
 * Builds the card of a project kept in the local task table: the main task is loaded by id and
 * checked against the user's tenant, then its sub tasks (rows whose main_task_id is the project
 * id, oldest first) become item maps with closed and overdue flags. The abstract variant passes
 * that card to CommonProjectHandleService.projectAbstract, which swaps the item list for counts,
 * so the item keys here must stay "closed" and "overdue".
 */
package com.drarenor.athena.atmc.common.service.project;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A project of this service's own flow engine itself (a main task): its detail with its sub tasks, and its abstract.
 */
@Service
public class BpmCommonProjectHandleService {

    @Autowired
    private TaskMapper taskMapper;

    public Map getProjectCardSelf(AuthoredUser user, long projectId) {
        Task project = taskMapper.selectById(projectId);
        if (project == null) {
            throw ErrorCodeEnum.NOT_FOUND.getBusinessException();
        }
        // Objects.equals makes a project with no tenant fail for a user who has one, while the PTM
        // card skips the check in that case.
        if (!Objects.equals(project.getTenantId(), user.getTenantId())) {
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
        // One instant for all sub tasks, so each overdue flag is judged against the same time.
        LocalDateTime now = LocalDateTime.now();
        List<Task> subTasks = taskMapper.selectList(new QueryWrapper<Task>().eq("main_task_id", projectId).orderByAsc("create_time"));
        Map<String, Object> card = new HashMap<>();
        card.put("id", project.getId());
        // Only a null project name falls back to the task name; an empty one is kept.
        card.put("projectName", project.getProjectName() == null ? project.getName() : project.getProjectName());
        card.put("tmTaskId", project.getTmTaskId());
        card.put("personInCharge", project.getPersonInCharge());
        card.put("personInChargeName", project.getPersonInChargeName());
        card.put("startTime", project.getStartTime());
        card.put("endTime", project.getEndTime());
        card.put("state", project.getState());
        card.put("isOwner", Objects.equals(user.getUserId(), project.getPersonInCharge()));
        card.put("tasks", subTasks.stream().map(task -> {
            boolean closed = Objects.equals(task.getState(), ActivityState.COMPLETED.getCode());
            Map<String, Object> item = new HashMap<>();
            item.put("id", task.getId());
            item.put("name", task.getName());
            item.put("tmActivityId", task.getTmTaskId());
            item.put("personInCharge", task.getPersonInCharge());
            item.put("startTime", task.getStartTime());
            item.put("endTime", task.getEndTime());
            item.put("closed", closed);
            // Example: an open task ending at 09:00, read at 10:00, is overdue; a completed task,
            // or one with no end time, never is.
            item.put("overdue", !closed && task.getEndTime() != null && task.getEndTime().isBefore(now));
            return item;
        }).collect(Collectors.toList()));
        return card;
    }

    public Map getProjectCardSelfAbstract(AuthoredUser user, long projectId, boolean needHistoryInfo) {
        return CommonProjectHandleService.projectAbstract(getProjectCardSelf(user, projectId), needHistoryInfo);
    }
}
