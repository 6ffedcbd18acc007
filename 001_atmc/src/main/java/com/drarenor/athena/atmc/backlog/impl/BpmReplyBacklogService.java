/*
 * replyTaskResendTask reads the work item appendix by id, returns early when it already records a
 * resend, resolves the project code through getTmProjectCode, asks bpmActivityService what kind of
 * address the e-mail is, and only for a Normal result mails itself through sendTaskEmail. The
 * resulting type is written back to the appendix and translated into the reply message.
 * bpmWorkitemAppendixMapper and bpmActivityService are inherited from ReplyBacklogParentService.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl.BpmWorkitemAppendixServiceImpl;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import java.util.Objects;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Task invitations of flow-engine work items: the project code comes from the work item's task,
 * and a resend mails the activity's task e-mail to the invitee again.
 */
@Service
public class BpmReplyBacklogService extends ReplyBacklogParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmReplyBacklogService.class);

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private EmailService emailService;

    @Autowired
    private EnvProperties envProperties;

    /**
     * 重发回复任务邮件
     */
    public ReplyTaskMessageDTO replyTaskResendTask(long backlogId, AuthoredUser user) {
        log.info("[replyTaskResendTask] backlogId:{},tenantId:{}", backlogId, user.getTenantId());
        // The backlog id serves as appendix id, task lookup key and work item id alike.
        BpmWorkitemAppendix appendix = bpmWorkitemAppendixMapper.selectById(backlogId);
        // An appendix already marked ReSend gets the ReSend message without a new mail, so
        // repeated calls mail only once.
        if (Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.ReSend.getValue())) {
            return BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.ReSend.getValue());
        }
        String tmProjectCode = getTmProjectCode(backlogId);
        // A missing code stops with CAN_NOT_FIND_TASK_CODE before anything is stored.
        if (StringUtils.isBlank(tmProjectCode)) {
            throw ErrorCodeEnum.CAN_NOT_FIND_TASK_CODE.getBusinessException();
        }
        String userEmail = appendix.getEmail();
        WorkitemAppendixType type = bpmActivityService.getEmailType(user.getTenantId(), userEmail, tmProjectCode);
        // Any type other than Normal is stored as it is without mailing; Normal becomes ReSend
        // after a send, or NoEmail when the activity holds no e-mail message.
        if (type == WorkitemAppendixType.Normal) {
            type = sendTaskEmail(backlogId, userEmail) ? WorkitemAppendixType.ReSend : WorkitemAppendixType.NoEmail;
        }
        // Every path that neither returns early nor throws updates the appendix, so its errorCode
        // holds the latest outcome.
        appendix.setErrorCode(type.getValue());
        bpmWorkitemAppendixMapper.updateById(appendix);
        return BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(type.getValue());
    }

    @Override
    public String getTmProjectCode(Long backlogId) {
        // The task is found by the work item's SQL id; its tmTaskId serves as the project code,
        // and null when no task matches.
        Task task = taskMapper.selectPartialByWorkitemSqlId(backlogId);
        return task == null ? null : task.getTmTaskId();
    }

    /**
     * Mails the task e-mail of the work item's activity (as EmailServiceImpl resends it) to the address; false when
     * the activity has none.
     */
    private boolean sendTaskEmail(long workitemId, String userEmail) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        // The activity is only looked up when the work item exists; a missing work item or
        // activity makes the send return false.
        BpmActivity activity = workitem == null ? null : bpmActivityMapper.selectByWorkItemId(workitemId);
        // The stored message must be a JSON object under EMAIL_MESSAGE; an absent or differently
        // typed value returns false.
        if (activity == null || activity.getData() == null || !(activity.getData().get(EmailService.EMAIL_MESSAGE) instanceof JSONObject)) {
            return false;
        }
        JSONObject emailMessage = JSONObject.fromObject(activity.getData().getJSONObject(EmailService.EMAIL_MESSAGE));
        // contacts is set to the single address from the appendix.
        emailMessage.put("contacts", userEmail);
        // Targets in the external common tenant get ENTERPRISE content, all others COMMON.
        String accountType = Objects.equals(workitem.getTargetTenantId(), envProperties.getExternalCommonTenantId()) ? "ENTERPRISE" : "COMMON";
        JSONObject content = emailService.buildTaskEmailContent(emailMessage, workitemId, accountType, workitem.getTargetTenantId());
        // The content passes through replaceEmailEventId with the activity's process serial number
        // before it is sent.
        emailService.sendEmail(emailService.replaceEmailEventId(activity == null ? "" : activity.getProcessSerialNumber(), content));
        return true;
    }
}
