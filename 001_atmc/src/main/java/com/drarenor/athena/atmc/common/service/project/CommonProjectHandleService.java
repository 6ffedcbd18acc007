/*
 * Builds the card of a task-engine project from the PtmService record, checked against the user's
 * tenant, with its task list supplied by PtmProjectTransformService. projectAbstract is static and
 * shared with the local-engine card service: it turns any card map whose "tasks" items carry
 * "closed" and "overdue" flags into counts, optionally keeping the closed items.
 */
package com.drarenor.athena.atmc.common.service.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A task-engine (PTM) project card itself: its detail with its backlogs, and its abstract.
 */
@Service
public class CommonProjectHandleService {

    @Autowired
    private PtmService ptmService;
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    public Map getProjectCardSelf(AuthoredUser user, long projectId) {
        PtmProjectCardRecordDTO record = ptmService.getProjectCardRecord(projectId);
        if (record == null) {
            throw ErrorCodeEnum.NOT_FOUND.getBusinessException();
        }
        // A record without a tenant id passes the check.
        if (record.getTenantId() != null && !Objects.equals(record.getTenantId(), user.getTenantId())) {
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
        Map<String, Object> card = new HashMap<>();
        card.put("id", record.getId());
        card.put("projectName", record.getProjectName());
        // The project definition code fills the tmTaskId key, so this card shares that key with
        // the local-engine card.
        card.put("tmTaskId", record.getProjectDefCode());
        card.put("tmTaskName", record.getProjectDefName());
        card.put("personInCharge", record.getPersonInCharge());
        card.put("personInChargeName", record.getPersonInChargeName());
        card.put("startTime", record.getStartTime());
        card.put("endTime", record.getEndTime());
        card.put("state", record.getState());
        card.put("isOwner", Objects.equals(user.getUserId(), record.getPersonInCharge()));
        card.put("tasks", ptmProjectTransformService.getTaskListInProjectCard(user, projectId));
        return card;
    }

    /**
     * The card with the counts of its tasks (taskCount, closedCount, overdueCount); with history info, also its
     * closed tasks ("history").
     */
    public Map getProjectCardSelfAbstract(AuthoredUser user, long projectId, boolean needHistoryInfo) {
        return projectAbstract(getProjectCardSelf(user, projectId), needHistoryInfo);
    }

    /**
     * The abstract of a card map holding "tasks" maps with "closed" and "overdue" flags.
     */
    public static Map<String, Object> projectAbstract(Map<String, Object> card, boolean needHistoryInfo) {
        // Removes "tasks" from the caller's map, so the card is changed in place; a missing or
        // null list counts as no tasks, and a null value leaves the key in place.
        List<Map> tasks = card.get("tasks") == null ? new ArrayList<>() : (List<Map>) card.remove("tasks");
        card.put("taskCount", tasks.size());
        // Missing or non-true flags count as false. Example: three items, one closed and one
        // overdue, give taskCount 3, closedCount 1 and overdueCount 1.
        card.put("closedCount", tasks.stream().filter(task -> MapUtils.getBooleanValue(task, "closed")).count());
        card.put("overdueCount", tasks.stream().filter(task -> MapUtils.getBooleanValue(task, "overdue")).count());
        if (needHistoryInfo) {
            // The same closed item maps as counted above, in list order.
            card.put("history", tasks.stream().filter(task -> MapUtils.getBooleanValue(task, "closed")).collect(Collectors.toList()));
        }
        return card;
    }
}
