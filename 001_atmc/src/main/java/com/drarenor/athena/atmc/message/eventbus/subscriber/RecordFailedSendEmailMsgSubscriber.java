package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.alibaba.druid.util.StringUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.email.domain.EmailTypeEnum;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordFailedSendMailMsgEvent;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class RecordFailedSendEmailMsgSubscriber extends AbstractRecordMsgSubscriber {

    private static final String EMAIL_MESSAGE = "emailMessage";

    /**
     * Records a failed email as an unread, important EMAIL message for the event's user. Nothing
     * is saved unless the user, backlog, activity, activity data and its "emailMessage" entry are
     * all present.
     */
    @Subscribe
    public void handleFailedSendEmailEvent(RecordFailedSendMailMsgEvent event) {
        ActivityEventDTO activityEventDTO = event.getContent();
        BpmActivity bpmActivity = activityEventDTO.getBpmActivity();
        Backlog backlog = activityEventDTO.getBacklog();
        AuthoredUser authoredUser = event.getAuthoredUser();
        if (authoredUser == null || backlog == null || bpmActivity == null
                || bpmActivity.getData() == null || !bpmActivity.getData().containsKey(EMAIL_MESSAGE)) {
            return;
        }
        // The user goes into the auth context before the lookups and the save below, so those
        // calls see this user.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        JSONObject emailContent = bpmActivity.getData().getJSONObject(EMAIL_MESSAGE);
        MessageDO toRecordMsg = buildMessageDO(bpmActivity, backlog, authoredUser, emailContent, event.getEmailType());
        sendMessageService.saveNewMessage(toRecordMsg);
    }

    /**
     * The title is localized to the user's language. The subtype is the backlog's activity
     * definition id. Content status starts at 0.
     */
    private MessageDO buildMessageDO(BpmActivity bpmActivity, Backlog backlog, AuthoredUser authoredUser, JSONObject emailContent, String emailType) {
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(authoredUser.getUserId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(), authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String title = messageUtils.getMessageByLangName("msg.record.send.email.failed.title", langName);
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.EMAIL.getValue());
        ActivityDefine activityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        toRecordMsg.setSubType(activityDefine.getTmActivityId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EMAIL_SEND_FAILED.name());
        toRecordMsg.setCategory(CategoryEnum.EMAIL_SEND_FAILED.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("status", 0);
        // This match ignores case. Only task emails add id, process serial number, activity code
        // and msg. Other email types carry only title, status and emailType.
        if (StringUtils.equalsIgnoreCase(emailType, EmailTypeEnum.taskEmail.name())) {
            content.put("id", backlog.getId());
            content.put("processSerialNumber", bpmActivity.getProcessSerialNumber());
            content.put("activityCode", bpmActivity.getActivityId());
            String backlogName = MessageUtils.getMessageByLanguage(activityDefine.getTmActivityName(), langName);
            // Without "contacts" a single space is used, so the format still gets its first
            // argument. The template takes contacts first, then the localized backlog name.
            String emailContacts = emailContent.containsKey("contacts") ? emailContent.getString("contacts") : " ";
            String msg = String.format(messageUtils.getMessageByLangName("msg.record.send.email.failed.msg.task", langName), emailContacts, backlogName);
            content.put("msg", msg);
        }
        content.put("emailType", emailType);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }
}
