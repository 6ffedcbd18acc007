/*
 * Listens on the event bus for TaskEvent posts and turns each one that carries both a task and its
 * BPM process into a task MQ message. The handler logs the event. processEvent then puts the
 * event's user into the auth context, copies task and process fields into a TaskActivityMqDTO, and
 * hands it to SendMqMessageService with the event's operator type.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.proxy.mq.SendMqMessageService;
import com.google.common.eventbus.Subscribe;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 监听事件总线 任务处理流程
 *   发送MQ消息
 */
@Component
@Slf4j
public class TaskToMqSubscriber {

    @Autowired
    private SendMqMessageService sendMqMessageService;

    @Subscribe
    public void activityChangedHandle(TaskEvent event) {
        try {
            log.info("发送MQ项目消息，event:{}", event.getContent());
            processEvent(event);
        } catch (Exception ex) {
            log.warn("发送MQ项目消息 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event.getContent());
        }
    }

    private void processEvent(TaskEvent event){

        TaskEventDTO eventDTO = event.getContent();
        BpmProcess bpmProcess = eventDTO.getBpmProcess();
        Task task = eventDTO.getTask();
        // Events without a task or a BPM process are dropped and no message is sent, for example
        // events that carry only a project card.
        if(task == null || bpmProcess == null){
            return;
        }

        AuthoredUser authoredUser = event.getAuthoredUser();
        // Stores the event's user in the auth context of the handling thread, so calls made while
        // sending see the user who raised the event.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // 任务发送MQ
        TaskActivityMqDTO taskActivityMqDTO = TaskActivityMqDTO.builder().actualEndTime(bpmProcess.getClosedTime()).actualStartTime(bpmProcess.getCreateTime())
                .companyId("").businessUnit(task.getBusinessUnit()).subTaskId(task.getId().toString())
                .endTime(task.getEndTime()).subTaskTemplateId(task.getTmTaskId()).personInCharge(task.getPersonInCharge())
                .sourceIds(task.getSourceIds()).processVar(bpmProcess.getData()).sourceName(task.getSourceName())
                .startTime(task.getStartTime())	.state(bpmProcess.getState()).targetDate(bpmProcess.getDueDate())
                .tenantId(task.getTenantId()).importance(task.getImportance()).emergency(bpmProcess.getEmergencyValue())
                .timeInterval(JSONObject.fromObject(task.getDueDateTimeDistance())).processSerialNumber(bpmProcess.getProcessSerialNumber())
                .compositionId(bpmProcess.getCompositionId()).sourceEntityName(task.getSourceEntityName()).type("task").build();
        // The message is typed "task", its time interval is the task's due-date distance converted
        // to a JSON object, and the same user is passed to the sender.
        sendMqMessageService.send(event.getOperatorType(),taskActivityMqDTO,authoredUser);

    }

}
