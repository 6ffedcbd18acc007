/*
 * Sends urge notices for flow-engine work items using local tables. For each performer,
 * batchRemind sets the proxy token and finds the work item by the performer's backlog id. It picks
 * a backlog of that item's step, loads the backlog's task by id, and posts a
 * RecordBacklogPerformerNoticeMsgEvent on the async event bus.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.google.common.eventbus.AsyncEventBus;
import java.util.List;
import java.util.Objects;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Urges performers of flow-engine work items: the backlog of the work item's step (the
 * performer's own, else the step's first) and its task go with the notice event.
 */
@Service
public class BpmBacklogNoticeServiceImpl extends BacklogNoticeParentService implements BpmBacklogNoticeService {

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Override
    public Backlog getBacklogByWorkItemIdForFlowEngine(BacklogPerformer backlogPerformer, Long workItemId) {
        // The performer's backlog id is used as the work item primary key, and an unknown id gives
        // null.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workItemId);
        if (workitem == null) {
            return null;
        }
        // Backlogs are found through the step the work item belongs to, not through the work item
        // itself. A step with no backlog gives null.
        List<Backlog> backlogs = backlogMapper.selectList(new QueryWrapper<Backlog>().eq("bpm_activity_step_id", workitem.getActivityStepId()));
        if (backlogs.isEmpty()) {
            return null;
        }
        // The performer id is filled in from the work item only when it is null, changing the
        // caller's object.
        if (backlogPerformer.getPerformerId() == null) {
            backlogPerformer.setPerformerId(workitem.getPerformerId());
        }
        // The backlog of the work item's own performer is preferred. For example, with backlogs
        // for u1 and u2 and a work item of u2, u2's backlog is chosen. When none matches, the
        // first backlog in the list is returned.
        return backlogs.stream().filter(b -> Objects.equals(b.getPerformerId(), workitem.getPerformerId()))
                .findFirst().orElse(backlogs.get(0));
    }

    @Override
    public void batchRemind(List<BacklogPerformer> backlogPerformerList, AuthoredUser user) {
        for (BacklogPerformer performer : backlogPerformerList) {
            setProxyToken(performer, performer.getProxyToken());
            Backlog backlog = getBacklogByWorkItemIdForFlowEngine(performer, performer.getBacklogId());
            if (backlog == null) {
                continue;
            }
            // The task is read by the backlog's task id. If it is not found, the event is posted
            // with a null task.
            Task task = taskMapper.selectById(backlog.getTaskId());
            RecordBacklogPerformerNoticeMsgEvent event = new RecordBacklogPerformerNoticeMsgEvent(
                    BacklogEventDTO.builder().backlog(backlog).task(task).build(), user);
            event.setBacklogPerformer(performer);
            asyncEventBus.post(event);
        }
    }
}
