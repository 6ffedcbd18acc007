/*
 * Resends the reply-task email for one backlog entry and records the outcome on its appendix row,
 * using the mappers and services inherited from the parent class. The appendix is loaded first and
 * short-circuits when it is already marked ReSend. Otherwise the task code comes from
 * getTmProjectCode, the email is classified for the tenant, and a Normal result adds an email
 * backlog. The chosen code is then written back through a single updateById.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl.BpmWorkitemAppendixServiceImpl;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ReplyBacklogService extends ReplyBacklogParentService {

    private static final Logger log = LoggerFactory.getLogger(ReplyBacklogService.class);

    /**
     * 重发回复任务邮件
     */
    public ReplyTaskMessageDTO replyTaskResendTask(long backlogId, AuthoredUser user) {
        log.info("[replyTaskResendTask] backlogId:{},tenantId:{}", backlogId, user.getTenantId());
        BpmWorkitemAppendix appendix = bpmWorkitemAppendixMapper.selectById(backlogId);
        // An appendix already marked ReSend returns the ReSend message without classifying or
        // writing anything. A repeated request therefore does not add a second email backlog.
        if(Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.ReSend.getValue())){
            return BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.ReSend.getValue());
        }
        String tmProjectCode = getTmProjectCode(backlogId);
        if (StringUtils.isBlank(tmProjectCode)) {
            throw ErrorCodeEnum.CAN_NOT_FIND_TASK_CODE.getBusinessException();
        }
        String userEmail = appendix.getEmail();
        WorkitemAppendixType workitemAppendixType = bpmActivityService.getEmailType(user.getTenantId(),userEmail, tmProjectCode);
        ReplyTaskMessageDTO result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(workitemAppendixType.getValue());
        // The classification itself is stored first, so any non-Normal outcome is what gets
        // persisted and shown to the caller.
        appendix.setErrorCode(workitemAppendixType.getValue());
        // Only a Normal email triggers the resend; both the stored code and the returned message
        // are then replaced by ReSend.
        if (workitemAppendixType == WorkitemAppendixType.Normal) {
            ptmBacklogTransformService.addEmailBacklog(user, backlogId, userEmail);
            appendix.setErrorCode(WorkitemAppendixType.ReSend.getValue());
            result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.ReSend.getValue());
        }
        // One update persists whichever code was chosen above, after addEmailBacklog has already
        // run for the Normal case.
        bpmWorkitemAppendixMapper.updateById(appendix);
        return result;
    }

    @Override
    public String getTmProjectCode(Long backlogId) {
        // This stays null when no task card is found for the backlog, and replyTaskResendTask
        // turns a blank result into CAN_NOT_FIND_TASK_CODE.
        String tmProjectCode =null;
        Task task = ptmBacklogTransformService.translateProjectCardByBacklogId(backlogId);
        if(task != null){
            tmProjectCode = task.getTmTaskId();
        }
        return tmProjectCode;
    }
}
