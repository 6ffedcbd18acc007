/*
 * PtmListener hands in backlog, sign-inform and work-item messages with the resolved user.
 * Backlogs are upserted through PtmBacklogMapper and then reported on the AsyncEventBus, built
 * from the stored row. Work item closes update rows in bulk and post nothing. Sign informs are
 * only re-posted.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmSignInformEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskChangeEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskCloseMsgEvent;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqTaskService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.google.common.eventbus.AsyncEventBus;
import java.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PTM's task-side messages: the backlogs' local copies follow ADD and CLOSE, and the messages
 * become their events.
 */
@Service
public class PtmMqTaskServiceImpl implements PtmMqTaskService {

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * ADD stores the backlog (or its changes), CLOSE closes it (an unknown one is stored closed);
     * both post the card change, and CLOSE also the close message with the backlog's main task.
     */
    @Override
    public void processBacklogMessage(PtmBacklogMessageDTO backlogMessage , AuthoredUser authoredUser) {
        // A message without data or backlogId is dropped with no write and no event.
        PtmBacklogMessageDTO.Backlog message = backlogMessage.getData();
        if (message == null || message.getBacklogId() == null) {
            return;
        }
        // Anything other than CLOSE, ADD included, is treated as an add or update.
        boolean close = PtmMqOperation.CLOSE.equals(backlogMessage.getOperation());
        PtmBacklog backlog = ptmBacklogMapper.selectById(message.getBacklogId());
        boolean stored = backlog != null;
        if (!stored) {
            backlog = new PtmBacklog();
            backlog.setBacklogId(message.getBacklogId());
        }
        // CLOSE on a stored backlog keeps its stored fields and only sets the close data. Any
        // other case copies the message, so a backlog first seen on CLOSE still gets a full row.
        if (!(close && stored)) {
            copy(message, backlog);
        }
        // Closed is true on CLOSE or when the message says so. ADD with closed null or false
        // reopens a stored backlog.
        backlog.setClosed(close || Boolean.TRUE.equals(message.getClosed()));
        // CLOSE without a time stamps now. Otherwise the message's time is used, so an ADD with no
        // closedTime clears it to null.
        backlog.setClosedTime(close && message.getClosedTime() == null ? LocalDateTime.now() : message.getClosedTime());
        backlog.setModifyDate(LocalDateTime.now());
        if (stored) {
            ptmBacklogMapper.updateById(backlog);
        } else {
            ptmBacklogMapper.insert(backlog);
        }
        // The card change is translated from the row just written. On a CLOSE of a stored backlog,
        // taskDefCode is therefore the stored value.
        asyncEventBus.post(PtmTaskChangeEvent.builder().authoredUser(authoredUser).operation(backlogMessage.getOperation())
                .taskCardDTO(ptmTransformService.translateBacklogForMQTT(backlog)).taskDefCode(backlog.getTaskDefCode()).build());
        // Only CLOSE posts the close message. The task is looked up by the backlog's
        // projectCardId, while backlog is the raw message data.
        if (close) {
            asyncEventBus.post(PtmTaskCloseMsgEvent.builder().authoredUser(authoredUser).operation(backlogMessage.getOperation())
                    .task(commonPtmTransformService.getTask(backlog.getProjectCardId())).backlog(message).build());
        }
    }

    /**
     * Only these fields come from the message; closed, closedTime and modifyDate are set by the
     * caller.
     */
    private static void copy(PtmBacklogMessageDTO.Backlog message, PtmBacklog backlog) {
        backlog.setActivityId(message.getActivityId());
        backlog.setWorkItemId(message.getWorkItemId());
        backlog.setProjectId(message.getProjectId());
        backlog.setProjectCardId(message.getProjectCardId());
        backlog.setTaskDefCode(message.getTaskDefCode());
        backlog.setTaskName(message.getTaskName());
        backlog.setPerformerId(message.getPerformerId());
        backlog.setPerformerName(message.getPerformerName());
        backlog.setPlanEndTime(message.getPlanEndTime());
        backlog.setCreateTime(message.getCreateTime());
        backlog.setTenantId(message.getTenantId());
        backlog.setType(message.getType());
    }

    @Override
    public void processSignInformMessage(PtmSignInformMessageDTO signInformMessage , AuthoredUser authoredUser) {
        // A message without activity data is dropped.
        if (signInformMessage.getData() == null) {
            return;
        }
        asyncEventBus.post(PtmSignInformEvent.builder().authoredUser(authoredUser).operation(signInformMessage.getOperation())
                .activity(signInformMessage.getData()).build());
    }

    /**
     * CLOSE closes the local copies of the work item's backlogs; other operations change nothing.
     */
    @Override
    public void processWorkItemMessage(PtmWorkItemMessageDTO workItemMessage , AuthoredUser authoredUser) {
        // Only CLOSE with data acts; ADD or a missing operation changes nothing.
        if (workItemMessage.getData() == null || !PtmMqOperation.CLOSE.equals(workItemMessage.getOperation())) {
            return;
        }
        // One bulk UPDATE on every backlog whose work_item_id equals the work item id, with no
        // read first and no events posted. A work item with no stored backlogs updates no rows.
        ptmBacklogMapper.update(null, new UpdateWrapper<PtmBacklog>().eq("work_item_id", workItemMessage.getData().getId())
                .set("closed", 1).set("closed_time", LocalDateTime.now()).set("modify_date", LocalDateTime.now()));
    }
}
