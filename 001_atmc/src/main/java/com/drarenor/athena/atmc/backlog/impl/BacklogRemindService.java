/*
 * Three reminder paths share the injected helpers: one posts an event to the async event bus so a
 * subscriber builds the message, and two build a MessageDO directly and store it through
 * SendMessageService. The direct paths look up the recipient's language with UserService, localize
 * a title template through MessageUtils, and fill a JSON content object whose status flag differs,
 * 0 for the plain notice and 1 for the overdue alert. The overdue path also puts the user into the
 * thread's auth context before any lookup.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.google.common.eventbus.AsyncEventBus;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reminders about backlogs: urging a performer (with or without a backlog) and telling the person
 * in charge of a task that one of its backlogs is overdue.
 */
@Service
public class BacklogRemindService {

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Urges the performer of the backlog (the given one, else the backlog's own performer); the
     * message itself is built by RecordBacklogPerformerNoticeMsgSubscriber.
     */
    public void sendPerformerNoticeBacklog(BacklogPerformer backlogPerformer, Backlog backlog, Task task, AuthoredUser user) {
        // A null performer is replaced by one built from the backlog's id and performer, so the
        // event always carries a performer; a given one is passed through unchanged.
        BacklogPerformer performer = backlogPerformer;
        if (performer == null) {
            performer = new BacklogPerformer();
            performer.setBacklogId(backlog.getId());
            performer.setPerformerId(backlog.getPerformerId());
        }
        // The event wraps the backlog and task in a BacklogEventDTO together with the acting user.
        RecordBacklogPerformerNoticeMsgEvent event = new RecordBacklogPerformerNoticeMsgEvent(
                BacklogEventDTO.builder().backlog(backlog).task(task).build(), user);
        event.setBacklogPerformer(performer);
        // An AsyncEventBus returns at once and dispatches on its executor, so a failure while
        // building the message does not reach the caller.
        asyncEventBus.post(event);
    }

    /**
     * Urges a user who has no backlog to show: a notice carrying the sender's comment.
     */
    public void sendPerformerNotice(BacklogPerformer backlogPerformer, AuthoredUser user) {
        // The language comes from the recipient, not the sender, and drives every localized string
        // below.
        String langName = userService.getUserLangNameByUserId(backlogPerformer.getPerformerId(), user.getTenantId(), user.getToken());
        // A sender name of "undefined", in any letter case, is shown as "Athena" in the title.
        String userName = StringUtils.equalsIgnoreCase(user.getUserName(), "undefined") ? "Athena" : user.getUserName();
        String title = String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.title", langName), userName);
        // Created through MessageDO.unread for the performer in the sender's tenant.
        MessageDO msg = MessageDO.unread(backlogPerformer.getPerformerId(), user.getTenantId(), langName, title);
        msg.setType(TypeEnum.ACTIVITY.getValue());
        msg.setSubTypeCategory(SubTypeCategoryEnum.INTERNAL_REMIND.name());
        msg.setCategory(CategoryEnum.NOTICE.name());
        msg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        JSONObject content = new JSONObject();
        content.put("title", title);
        // A blank comment is replaced by the title; otherwise it is trimmed, e.g. "  please hurry
        // " becomes "please hurry".
        content.put("msg", StringUtils.isBlank(backlogPerformer.getComment()) ? title : backlogPerformer.getComment().trim());
        content.put("status", 0);
        // proxyToken is only added when present, so otherwise the content has no such key.
        if (StringUtils.isNotBlank(backlogPerformer.getProxyToken())) {
            content.put("proxyToken", backlogPerformer.getProxyToken());
        }
        msg.setContent(content);
        sendMessageService.saveNewMessage(user, msg);
    }

    /**
     * Tells the person in charge of the task that the backlog passed its end time unfinished.
     */
    public void sendTaskChargerBacklogOverdue(Backlog backlog, Task task, AuthoredUser user) {
        // Puts the user into the shared auth context before the lookups; nothing in this method
        // clears it afterwards.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        String charger = task.getPersonInCharge();
        String langName = userService.getUserLangNameByUserId(charger, user.getTenantId(), user.getToken());
        String taskName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        String backlogName = MessageUtils.getMessageByLanguage(backlog.getName(), langName);
        String title = String.format(messageUtils.getMessageByLangName("msg.record.backlog.overdue.title", langName), taskName);
        // The recipient is the person in charge, but the tenant comes from the backlog rather than
        // from the user.
        MessageDO msg = MessageDO.unread(charger, backlog.getTenantId(), langName, title);
        msg.setType(TypeEnum.TASK.getValue());
        msg.setSubType(task.getTmTaskId());
        msg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
        msg.setCategory(CategoryEnum.OVERDUE.name());
        msg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        // Start and end of the message mirror the backlog's own window.
        msg.setStartTime(backlog.getStartTime());
        msg.setEndTime(backlog.getEndTime());
        JSONObject content = new JSONObject();
        // Ids are stored as strings, e.g. task id 42 becomes "42".
        content.put("id", String.valueOf(task.getId()));
        content.put("backlogId", String.valueOf(backlog.getId()));
        content.put("title", title);
        content.put("name", backlogName);
        // The overdue text is filled with performer name, backlog name and the end time in MM.dd
        // form, two-digit month, a dot, two-digit day.
        content.put("msg", String.format(messageUtils.getMessageByLangName("msg.record.backlog.overdue.msg", langName),
                backlog.getPerformerName(), backlogName, TimeUtils.format(backlog.getEndTime(), "MM.dd")));
        // Unlike the plain notice, which uses 0, the overdue content carries status 1.
        content.put("status", 1);
        msg.setContent(content);
        sendMessageService.saveNewMessage(user, msg);
    }
}
