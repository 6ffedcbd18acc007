/*
 * Turns one WorkItemMessageDTO into one saved message per work item. Each message is addressed to
 * that item's performer in the acting user's tenant. Project and task fields are read null-safely,
 * so a missing project or task only blanks the texts and ids it would supply. The task's exception
 * flag sets the category, importance and content status for every message in the batch.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Tells each performer of new work items, in the performer's language, that a task of the project
 * is waiting: one message-center message per work item.
 */
@Service
public class WorkItemMessageServiceImpl implements WorkItemMessageService {

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    @Override
    public void sendWorkItemMessage(WorkItemMessageDTO message, AuthoredUser authoredUser) {
        // A null list sends nothing; an empty list also ends without any message.
        if (message.getWorkItemList() == null) {
            return;
        }
        WorkItemMessageDTO.Project project = message.getProject();
        WorkItemMessageDTO.Task task = message.getTask();
        // Computed once, because the flag is the same for every work item in the batch.
        boolean hasException = task != null && Boolean.TRUE.equals(task.getHasException());
        for (WorkItemMessageDTO.WorkItem workItem : message.getWorkItemList()) {
            // Each performer's language is looked up separately, so two performers can get the
            // same task in different languages; the tenant is always the acting user's.
            String langName = userService.getUserLangNameByUserId(workItem.getPerformerId(), authoredUser.getTenantId(), authoredUser.getToken());
            // Task and project names hold localized text picked by the performer's language; a
            // null task or project gives an empty string.
            String taskName = task == null ? "" : MessageUtils.getMessageByLanguage(task.getTmActivityName(), langName);
            String projectName = project == null ? "" : MessageUtils.getMessageByLanguage(project.getName(), langName);
            // The project name serves as the message title.
            MessageDO msg = MessageDO.unread(workItem.getPerformerId(), authoredUser.getTenantId(), langName, projectName);
            msg.setUserName(workItem.getPerformerName());
            msg.setType(TypeEnum.ACTIVITY.getValue());
            // The task's activity id becomes the subtype; without a task it is null.
            msg.setSubType(task == null ? null : task.getTmActivityId());
            msg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
            // With an exception the message gets the EXCEPTION category, IMPORTANT importance and
            // status 1; otherwise it gets NEW, UNIMPORTANT and status 0.
            msg.setCategory(hasException ? CategoryEnum.EXCEPTION.name() : CategoryEnum.NEW.name());
            msg.setImportance(hasException ? MsgImportanceEnum.IMPORTANT.getImportance() : MsgImportanceEnum.UNIMPORTANT.getImportance());
            msg.setStartTime(project == null ? null : project.getStartTime());
            msg.setEndTime(task == null ? null : task.getPlanEndTime());
            JSONObject content = new JSONObject();
            content.put("id", String.valueOf(workItem.getId()));
            // String.valueOf turns a null id into the text "null", while a missing project stores
            // a real null.
            content.put("projectId", project == null ? null : String.valueOf(project.getProjectId()));
            content.put("projectCardId", project == null ? null : String.valueOf(project.getProjectCardId()));
            content.put("engineType", project == null ? null : project.getEngineType());
            content.put("title", projectName);
            content.put("name", taskName);
            // The plan end time is also shown as text in yyyy-MM-dd HH:mm:ss form; for example, a
            // plan end at a quarter past two in the afternoon shows its time part as 14:15:00.
            content.put("endTime", task == null ? null : TimeUtils.format(task.getPlanEndTime(), "yyyy-MM-dd HH:mm:ss"));
            // The localized template receives the task name.
            content.put("msg", String.format(messageUtils.getMessageByLangName("msg.record.workitem.new", langName), taskName));
            content.put("status", hasException ? 1 : 0);
            msg.setContent(content);
            // An exception from any call in the loop ends it, so later work items get no message.
            sendMessageService.saveNewMessage(authoredUser, msg);
        }
    }
}
