/*
 * Turns an activity event into a work-item message and sends it. Only events that carry a backlog
 * and a list of added work items are handled. The handler puts the event's user into
 * AppAuthContextHolder, then recordMsg builds a WorkItemMessageDTO from three parts: a project
 * part from the Task, a task part from the backlog and its activity definition, and one entry per
 * kept work item. It logs the DTO as JSON and passes it to workItemMessageService together with
 * the same user. activityDefineMapper and workItemMessageService are not declared here, so they
 * come from AbstractRecordMsgSubscriber.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * backlog事件处理
 *
 */
@Component
public class RecordNewBacklogSubscriber extends AbstractRecordMsgSubscriber {
    private static final Logger log = LoggerFactory.getLogger(RecordNewBacklogSubscriber.class);
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Subscribe
    public void handleNewBacklogEvent(ActivityEvent event) {
        // The event is ignored unless it has both a backlog and an added work item list. An empty
        // list still gets through and produces a message with no work items.
        if(null == event.getContent().getBacklog()) {
            return;
        }

        if(null == event.getContent().getAddWorkitemList()) {
            return;
        }

        Task task = event.getContent().getTask();
        Backlog backlog = event.getContent().getBacklog();
        ActivityDefine activityDefine = event.getContent().getActivityDefine();
        List<BpmActivityWorkitem> workitemList = event.getContent().getAddWorkitemList();
        try {
            AuthoredUser authoredUser = event.getAuthoredUser();
            // The user is set before recordMsg runs, so the downstream calls see the event's user
            // rather than whatever the dispatching thread held before.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            recordMsg(activityDefine,task, backlog,workitemList, authoredUser,event.getHasException());
        } catch (Exception e) {
            log.error("RecordNewBacklogSubscriber-handleNewBacklogEvent failed", e);
        }
    }




    private void recordMsg(ActivityDefine activityDefine, Task task, Backlog backlog , List<BpmActivityWorkitem> workitemList, AuthoredUser authoredUser,Boolean hasException) {
        WorkItemMessageDTO.Project project = WorkItemMessageDTO.Project.builder()
                .projectId(task.getId())
                .projectCardId(task.getMainTaskId())
                .projectDefCode(task.getTmTaskId())
                .name(task.getName())
                .startTime(task.getStartTime())
                .endTime(task.getEndTime())
                .emergency(task.getEmergency())
                .personInCharge(task.getPersonInCharge())
                .personInChargeName(task.getPersonInChargeName())
                .engineType(task.getEngineType())
                .build();
        ActivityDefine tmpActivityDefine = activityDefine;
        // If the event carried no activity definition, it is looked up by the backlog id. Its
        // activity id, name and merge flag are needed below.
        if(null == tmpActivityDefine) {
            tmpActivityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        }
        WorkItemMessageDTO.Task taskDTO = WorkItemMessageDTO.Task.builder()
                .planEndTime(backlog.getEndTime())
                .tmActivityId(tmpActivityDefine.getTmActivityId())
                .tmActivityName(tmpActivityDefine.getTmActivityName())
                .hasException(hasException)
                .build();

        List<WorkItemMessageDTO.WorkItem> workItems = new ArrayList<>();
        // The lambda below needs an effectively final variable, and tmpActivityDefine may be
        // reassigned, so it gets this copy.
        ActivityDefine resolvedActivityDefine = tmpActivityDefine;
        workitemList.forEach(wi-> {
            // For merged activities, work items whose group id is null or 0 are skipped; the
            // return only ends this lambda iteration. For example, group ids [0, 5, null] send
            // only the item in group 5. For non-merged activities every work item is sent.
            if(resolvedActivityDefine.isMerge()) {
                if(null == wi.getGroupId() || wi.getGroupId() == 0) {
                    return;
                }
                WorkItemMessageDTO.WorkItem workItem = WorkItemMessageDTO.WorkItem.builder()
                        .id(wi.getId())
                        .performerId(wi.getPerformerId())
                        .performerName(wi.getPerformerName())
                        .build();
                workItems.add(workItem);
            } else {
                WorkItemMessageDTO.WorkItem workItem = WorkItemMessageDTO.WorkItem.builder()
                        .id(wi.getId())
                        .performerId(wi.getPerformerId())
                        .performerName(wi.getPerformerName())
                        .build();
                workItems.add(workItem);
            }
        });

        WorkItemMessageDTO messageDTO = WorkItemMessageDTO.builder()
                .project(project)
                .task(taskDTO)
                .workItemList(workItems)
                .build();
        // The full message is logged as JSON before sending, so a failed send still leaves the
        // payload in the log.
        log.info("RecordNewBacklogSubscriber-messageDTO:{}", JsonUtils.objectToString(messageDTO));
        workItemMessageService.sendWorkItemMessage(messageDTO, authoredUser);
    }

}
