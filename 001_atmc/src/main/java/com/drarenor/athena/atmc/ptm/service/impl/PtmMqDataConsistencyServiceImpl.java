/*
 * Handles PTM data-consistency queue messages by turning work-item payloads into events for
 * asynchronous subscribers. processDataConsistencyMessage logs each message and acts only on ADD
 * or CLOSE operations. It sends a project payload to processProject, or a work item payload to
 * processWorkItem when there is no project. processWorkItem loads the stored backlog record
 * through PtmService and merges it with the message fields into a backlog model. It then posts a
 * PtmDataConsistencyWorkItemEvent on the shared AsyncEventBus, so the real work runs on subscriber
 * threads after the handler returns.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmDataConsistencyWorkItemEvent;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqDataConsistencyService;
import com.google.common.eventbus.AsyncEventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmMqDataConsistencyServiceImpl implements PtmMqDataConsistencyService {


    private static final Logger log = LoggerFactory.getLogger(PtmMqDataConsistencyServiceImpl.class);

    /**
     * Guava async bus: posting returns at once and subscribers run on the bus executor, so their
     * exceptions never reach the handler here.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * PTM client used here only to fetch the backlog record that supplies performer, status, times
     * and name.
     */
    @Autowired
    private PtmService ptmService;

    @Override
    public void processDataConsistencyMessage(PtmDataConsistencyMessageDTO dataConsistencyMessage , AuthoredUser authoredUser){
        // The id is only logged: when the message has no work item, such as a project message, it
        // logs as 0.
        String backlogId = String.valueOf(dataConsistencyMessage.getData().getWorkItem() == null ? 0 : dataConsistencyMessage.getData().getWorkItem().getBacklogId());
        // The log key pairs tenant and backlog, so tenant t1 with backlog 42 gives t1;42.
        LogDto logDto = new LogDto("处理PTM数据一致性消息，待办Id："+ backlogId,authoredUser.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());
        // Only ADD and CLOSE are acted on; any other operation is logged above and ignored.
        // Calling equals on the constant keeps a null operation from throwing.
        if(PtmMqOperation.ADD.equals(dataConsistencyMessage.getOperation()) || PtmMqOperation.CLOSE.equals(dataConsistencyMessage.getOperation())){
            PtmDataConsistencyMessageDTO.MqData mqData = dataConsistencyMessage.getData();
            // A project payload wins: if both project and work item are set, the work item is not
            // processed.
            if(mqData.getProject() != null){
                processProject(authoredUser,mqData.getProject(),dataConsistencyMessage.getOperation());
            }else if (mqData.getWorkItem() != null) {
                // The locale is read from the message's user, so a work item message with a null
                // user throws NullPointerException here.
                processWorkItem(authoredUser,mqData.getWorkItem(),dataConsistencyMessage.getOperation(),dataConsistencyMessage.getUser().getLocale());
            }
        }
    }

    /**
     * Enriches a queue work item with the stored backlog record and publishes it, passing the
     * operation through unchanged.
     */
    private void processWorkItem(AuthoredUser user, PtmDataConsistencyMessageDTO.WorkItem mqWorkItem ,PtmMqOperation operation,String locale) {
        String backlogId = String.valueOf(mqWorkItem.getBacklogId());
        LogDto logDto = new LogDto("处理PTM数据一致性消息workItem事件，待办Id："+ backlogId,user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        // Performer, closed state, plan/start/create times, task definition code and name come
        // from this record rather than the message.
        PtmBacklogRecordDTO ptmBacklogRecordDTO = this.ptmService.getBacklogRecord(mqWorkItem.getBacklogId());
        log.info("任务卡信息：{}",ptmBacklogRecordDTO);
        // When no record is found nothing is posted, so the message ends after the log line.
        if(ptmBacklogRecordDTO != null) {
            // Ids and the attachment flag come from the message, the tenant from the caller and
            // the locale from the message user; taskName maps from the record's name.
            PtmBacklogMessageDTO.Backlog backlog = PtmBacklogMessageDTO.Backlog.builder()
                    .backlogId(mqWorkItem.getBacklogId())
                    .workItemId(mqWorkItem.getId())
                    .activityId(mqWorkItem.getActivityId())
                    .projectCardId(mqWorkItem.getProjectCardId())
                    .taskId(mqWorkItem.getTaskId())
                    .projectId(mqWorkItem.getProjectId())
                    .tenantId(user.getTenantId())
                    .performerId(ptmBacklogRecordDTO.getPerformerId())
                    .performerName(ptmBacklogRecordDTO.getPerformerName())
                    .closed(ptmBacklogRecordDTO.getClosed())
                    .closedTime(ptmBacklogRecordDTO.getClosedTime())
                    .taskDefCode(ptmBacklogRecordDTO.getTaskDefCode())
                    .taskName(ptmBacklogRecordDTO.getName())
                    .planEndTime(ptmBacklogRecordDTO.getPlanEndTime())
                    .startTime(ptmBacklogRecordDTO.getStartTime())
                    .createTime(ptmBacklogRecordDTO.getCreateTime())
                    .uploadAttachmentFlag(mqWorkItem.getUploadAttachmentFlag())
                    .locale(locale)
                    .build();
            // The event carries the raw work item alongside the merged backlog, so subscribers can
            // read either.
            PtmDataConsistencyWorkItemEvent workItemEvent = PtmDataConsistencyWorkItemEvent.builder()
                    .authoredUser(user)
                    .operation(operation)
                    .backlog(backlog)
                    .workItem(mqWorkItem)
                    .build();
            // Returns before subscribers run, so no result or failure from them is seen here.
            this.asyncEventBus.post(workItemEvent);
        }
    }

    private void processProject(AuthoredUser user, PtmDataConsistencyMessageDTO.Project  ptmProjectMessage,PtmMqOperation operation) {
    }
}
