/*
 * Reassigns open flow-engine work items in one batch. Request ids are deduplicated and loaded as
 * work items, and only those below the COMPLETED state are kept. The new performer's name is
 * resolved once. Each open item then adds the unclosed backlogs on its step that its current
 * performer holds. One statement updates the work items, and the calendar mapper gets the work
 * item ids and the gathered backlog ids.
 */
package com.drarenor.athena.atmc.handover.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberWorkItemMapper;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Hands open flow-engine work items over to another performer: the work items, the backlogs of
 * their steps that were their performers', and their calendar arrangements change performer.
 */
@Service
public class BpmHandoverHandleService {

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private CalendarTeamMemberWorkItemMapper calendarTeamMemberWorkItemMapper;

    @Autowired
    private UserService userService;

    public void handoverTask(BatchHandoverUserRequestDTO data, AuthoredUser user) {
        // A null or empty request list changes nothing.
        if (CollectionUtils.isEmpty(data.getData())) {
            return;
        }
        // The request's backlogId values are used directly as work item ids; duplicates are
        // dropped.
        List<Long> workitemIds = data.getData().stream().map(BatchHandoverUserRequestDTO.BatchHandoverTaskRequest::getBacklogId)
                .distinct().collect(Collectors.toList());
        List<BpmActivityWorkitem> workitems = bpmActivityWorkitemMapper.selectList(new QueryWrapper<BpmActivityWorkitem>()
                .in("id", workitemIds).lt("state", WorkitemState.COMPLETED.getValue()));
        // Nothing is open, so it returns before any user lookup or update.
        if (workitems.isEmpty()) {
            return;
        }
        String performerName = data.getNewPerformerName();
        // A given name wins. Otherwise the IAM user's name is used, and when no user is found, the
        // id itself; for example, an unknown id u1 becomes name u1.
        if (StringUtils.isBlank(performerName)) {
            UserDTO performer = userService.query(data.getNewPerformerId());
            performerName = performer == null ? data.getNewPerformerId() : performer.getName();
        }
        List<Long> openIds = new ArrayList<>();
        List<Long> backlogIds = new ArrayList<>();
        for (BpmActivityWorkitem workitem : workitems) {
            openIds.add(workitem.getId());
            // Uses the performer loaded before the update below, so it matches the old performer's
            // unclosed backlogs on the same step, with one query per work item.
            backlogMapper.selectList(new QueryWrapper<Backlog>().eq("bpm_activity_step_id", workitem.getActivityStepId())
                    .eq("performer_id", workitem.getPerformerId()).eq("closed", false))
                    .forEach(backlog -> backlogIds.add(backlog.getId()));
        }
        // A single update covers every open id, setting the performer id, the name and the
        // modify-time column.
        bpmActivityWorkitemMapper.update(null, new UpdateWrapper<BpmActivityWorkitem>().in("id", openIds)
                .set("performer_id", data.getNewPerformerId()).set("performer_name", performerName).set("row_moidfy_time", LocalDateTime.now()));
        calendarTeamMemberWorkItemMapper.handoverCalendarPerformer(openIds, data.getNewPerformerId());
        calendarTeamMemberWorkItemMapper.handoverBacklogPerformer(backlogIds, data.getNewPerformerId(), performerName);
    }
}
