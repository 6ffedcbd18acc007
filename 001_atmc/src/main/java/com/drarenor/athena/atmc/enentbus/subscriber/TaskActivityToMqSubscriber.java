/*
 * Publishes an activity's state to a message queue whenever an ActivityEvent is posted. The
 * handler logs the event, and processEvent copies fields from the activity, its definition, the
 * task, the process, the optional BPM activity and the backlog into one TaskActivityMqDTO. It
 * hands that DTO, with the event's operator type and user, to SendMqMessageService.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.SdMqType;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.proxy.mq.SendMqMessageService;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程状态发送到mq
 */
@Component
public class TaskActivityToMqSubscriber {

    private static final Logger log = LoggerFactory.getLogger(TaskActivityToMqSubscriber.class);
    @Autowired
    SendMqMessageService sendMqMessageService;

    /**
     * Any failure is logged with the event content and swallowed, so the send is not retried here.
     */
    @Subscribe
    public void activityChangedHandle(ActivityEvent event) {
        try {
            log.info("发送MQ任务消息，event:{}", event.getContent());
            processEvent(event);
        }catch (Exception ex){
            log.warn("发送MQ任务消息 error:{}, stack:{}，event:{}", ex,ex.getStackTrace(), event.getContent());
        }
    }

    /**
     * Publishes the activity's state to MQ. Nothing is sent unless task, activity, process and
     * definition are all present. bpmActivity may be absent; its fields are then sent as null.
     */
    private void processEvent(ActivityEvent event) {
        ActivityEventDTO eventDTO = event.getContent();
        Activity activity = eventDTO.getActivity();
        BpmActivity bpmActivity = eventDTO.getBpmActivity();
        BpmProcess bpmProcess = eventDTO.getBpmProcess();
        ActivityDefine activityDefine = eventDTO.getActivityDefine();
        Task task = eventDTO.getTask();
        if (task == null || activity == null || bpmProcess == null || activityDefine == null){
            return;
        }
        Backlog backlog = eventDTO.getBacklog();
        //设置Mq消息的内容
        AuthoredUser authoredUser = event.getAuthoredUser();
        // The event's user is placed in the auth context holder before the DTO is built and sent.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        // activityId defaults to the activity's own id, companyId is always an empty string,
        // backlogId is null when the event has no backlog, and targetDate is the process due date.
        TaskActivityMqDTO activityMqDTO = TaskActivityMqDTO.builder().
                activityId(activity.getId().toString())
                .activityTemplateId(activityDefine.getTmActivityId())
                .actualEndTime(activity.getActualEndTime())
                .actualStartTime(activity.getActualStartTime())
                .companyId("")
                .businessUnit(bpmActivity == null ? null : bpmActivity.getBusinessUnit())
                .subTaskId(task.getId().toString())
                .endTime(activity.getEndTime())
                .exception(activity.getException())
                .subTaskTemplateId(task.getTmTaskId())
                .processVar(bpmActivity == null ? null : bpmActivity.getData())
                .personIds(bpmActivity == null ? null : bpmActivity.getPerformerId())
                .sourceIds(task.getSourceIds())
                .sourceName(task.getSourceName())
                .startTime(activity.getStartTime())
                .state(bpmActivity == null ? null : bpmActivity.getState())
                .targetDate(bpmProcess.getDueDate())
                .tenantId(task.getTenantId())
                .processSerialNumber(bpmProcess.getProcessSerialNumber())
                .compositionId(bpmProcess.getCompositionId())
                .backlogId(backlog==null?null:backlog.getId().toString())
                .type("activity").build();
        // 是否使用bpm_activity发送mq
        if(bpmActivity != null && Objects.equals(bpmProcess.getSdMqType(), SdMqType.IdOfBpmActivity.getValue())) {
            // When a BPM activity exists and the process's MQ type equals the IdOfBpmActivity
            // value, the BPM activity's id replaces the activity id in the published message.
            activityMqDTO.setActivityId(bpmActivity.getId().toString());
        }

        // The event's operator type and user go with the DTO to the sender.
        sendMqMessageService.send(event.getOperatorType(),activityMqDTO, authoredUser);
    }
}
