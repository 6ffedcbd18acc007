/*
 * Sends task notification emails when an EmailBpmActivityEvent arrives. processEvent checks that
 * the activity step's data holds an emailMessage object that is not disabled and has contacts. It
 * then puts the event's user in the auth context and, through EmailService, builds, rewrites and
 * sends one email per new work item. A runtime failure during sending is logged and reported as a
 * RecordFailedSendMailMsgEvent on the async bus.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.email.domain.EmailTypeEnum;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.enentbus.EmailBpmActivityEvent;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.message.eventbus.event.RecordFailedSendMailMsgEvent;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailMsgSubscriber {

    private static final Logger log = LoggerFactory.getLogger(SendEmailMsgSubscriber.class);

    @Autowired
    private EmailService emailService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Subscribe
    public void sendEmailMsg(EmailBpmActivityEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(EmailBpmActivityEvent event) {
        ActivityEventDTO activityEventDTO = event.getContent();
        BpmActivityStep bpmActivityStep = activityEventDTO.getBpmActivityStep();
        // Optional.of throws if the process is null, and that exception lands in the catch in
        // sendEmailMsg. A process with no serial number gives an empty string.
        String processSerialNumber = Optional.of(activityEventDTO.getBpmProcess()).
                                            map(BpmProcess::getProcessSerialNumber).orElse("");
        AuthoredUser authoredUser = event.getAuthoredUser();

        log.info("[SendEmail] start: processSerialNumber: {}, {}", processSerialNumber, bpmActivityStep);
        // A missing user, step, step data or emailMessage key stops processing with only an info
        // log.
        if (authoredUser == null || bpmActivityStep == null || bpmActivityStep.getData() == null 
                || !bpmActivityStep.getData().containsKey("emailMessage")) {
            log.info("[SendEmail] return");
            return;
        }
        JSONObject emailMsgJsonObj = bpmActivityStep.getData().getJSONObject("emailMessage");
        if (null == emailMsgJsonObj || emailMsgJsonObj.isEmpty()) {
            log.info("[SendEmail] {} not contains emailMessage, return", processSerialNumber);
            return;
        }
        // Only an explicit false in sendEmail skips sending; a missing or null flag lets the email
        // go out.
        if (emailMsgJsonObj.containsKey("sendEmail") && null != emailMsgJsonObj.get("sendEmail")
                        && !emailMsgJsonObj.getBoolean("sendEmail")) {
            log.info("[SendEmail] {} mark not sendEmail, return", processSerialNumber);
            return;
        }
        // contacts must exist and be non-blank, whatever the work items are.
        if (!emailMsgJsonObj.containsKey("contacts") || StringUtils.isBlank(emailMsgJsonObj.getString("contacts"))){ 
            log.info("[SendEmail] {} contacts is blank, return", processSerialNumber);
            return;
        }
        try {
            // The event's user is placed in the shared auth context before any EmailService call.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            List<BpmActivityWorkitem> workItemList = activityEventDTO.getAddWorkitemList();
            //发送邮件通知
            if (!CollectionUtils.isEmpty(workItemList)) {
                // When any work item has a nonzero group id, items with group id 0 are skipped.
                // For example, group ids 0, 7, 7 send two emails, while 0, 0 also send two because
                // no group exists.
                boolean hasGroup = workItemList.stream().filter(x -> x.getGroupId() != 0).count() > 0;
                for (BpmActivityWorkitem workitem: workItemList) {
                    if (hasGroup && workitem.getGroupId() == 0) {
                        log.info("[SendEmail] merged main workItem, skip send email: processSerialNumber: {}, workItemId: {}",
                                        processSerialNumber, workitem.getWorkitemId());
                        continue;
                    }
                    // Work items for the configured external common tenant use the ENTERPRISE
                    // account type; all others use COMMON.
                    String accountType = "COMMON";
                    if (Objects.equals(workitem.getTargetTenantId(), envProperties.getExternalCommonTenantId())) {
                        accountType = "ENTERPRISE";
                    }
                    // The emailMessage object is read again from the step data for each work item.
                    // Its event id is then replaced using the process serial number before
                    // sending.
                    JSONObject taskEmailContent = emailService.buildTaskEmailContent(bpmActivityStep.getData().getJSONObject("emailMessage"),
                        workitem.getId(), accountType, workitem.getTargetTenantId());
                    JSONObject newTaskEmailContent = emailService.replaceEmailEventId(processSerialNumber, taskEmailContent);
                    emailService.sendEmail(newTaskEmailContent);
                }
                log.info("[SendEmail] finished: processSerialNumber: {}, {}", processSerialNumber, "OK");
            }
        } catch (RuntimeException ex) {
            log.warn("[SendEmail] send email failed, processSerialNumber: {}, exception: ", processSerialNumber, ex);
            RecordFailedSendMailMsgEvent failedEvent = new RecordFailedSendMailMsgEvent(activityEventDTO, authoredUser);
            failedEvent.setEmailType(EmailTypeEnum.taskEmail.name());
            failedEvent.setException(ex);
            asyncEventBus.post(failedEvent);
        }
    }
}
