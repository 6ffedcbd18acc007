/*
 * Guava EventBus subscriber that turns task events into MessageDO notifications for a task's
 * person in charge. For a RecordNewTaskEvent whose operator type is EDIT and whose task state
 * passes BpmUtils.processIsComplete, it builds a "task closed" message. The same user then
 * receives it through the superclass helper sendMsgToPerformerAndAgent. The message builders look
 * the recipient up by the task's person in charge and fetch that user's language. The title, task
 * name and message text are localized for that language, and the message carries a JSON content
 * block of task ids, route and dates. Each handler first puts the event's user into
 * AppAuthContextHolder so that these lookups run as that user.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.enentbus.RecordNewTaskEvent;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * tm任务事件处理
 *
 */
@Component
public class RecordNewTaskMsgSubscriber extends AbstractRecordMsgSubscriber {
    private static final Logger log = LoggerFactory.getLogger(RecordNewTaskMsgSubscriber.class);

    @Subscribe
    private void handleNewTaskEvent(TaskEvent event) {
        Task task = event.getContent().getTask();
        BpmProcess bpmProcess = event.getContent().getBpmProcess();
        AuthoredUser authoredUser = event.getAuthoredUser();
        try {
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            String operatorType = event.getOperatorType();
            if(OperatorType.ADD.name().equalsIgnoreCase(operatorType)) {
            }
        } catch (Exception e) {
        }
    }

    @Subscribe
    private void handleRecordNewTaskEvent(RecordNewTaskEvent event) {
        Task task = event.getContent().getTask();
        log.info("receiveTaskCloseEvent: {}", task);
        AuthoredUser authoredUser = event.getAuthoredUser();
        try {
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            String operatorType = event.getOperatorType();
            // Only edits that leave the task in a state processIsComplete accepts produce a
            // message. A null state is rejected before it can reach that check.
            if(OperatorType.EDIT.name().equalsIgnoreCase(operatorType) &&
                    task.getState() != null && BpmUtils.processIsComplete(task.getState())) {
                this.recordTaskClosedMsg(task, authoredUser);
            }
        } catch (Exception e) {
            // The exception is passed as the argument after the last placeholder, so SLF4J logs it
            // as the stack trace rather than formatting it into the text.
            log.error("record task closed msg failed, task: {}", task, e);
        }
    }

    private void recordTaskClosedMsg(Task task, AuthoredUser authoredUser) {
        // The recipient is the task's person in charge, resolved with the caller's token. If no
        // user is found, no message is recorded.
        UserDTO userDTO = userService.query(task.getPersonInCharge(), authoredUser.getToken());
        if(userDTO == null) {
            return;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg 	.setUserId(userDTO.getId());
        toRecordMsg 	.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        // The language is looked up for the recipient, not the caller, so the title and text match
        // the reader.
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());

        String taskTargetName = MessageUtils.getMessageByLanguage(task.getName(), langName);

        // The title joins the two dates and the name with no separator after the end date. For
        // example, a task from March 5 to March 9 named Audit gives "【03/05-03/09Audit】".
        String title = String.format("【%s-%s%s】", TimeUtils.format(task.getStartTime(),"MM/dd"),
                TimeUtils.format(task.getEndTime(),"MM/dd"), taskTargetName);
        toRecordMsg 	.setTitle(title);
        toRecordMsg 	.setType(TypeEnum.TASK.getValue());
        toRecordMsg 	.setSubType(task.getTmTaskId());
        toRecordMsg 	.setSubTypeCategory(SubTypeCategoryEnum.OTHER.name());
        toRecordMsg 	.setCategory(CategoryEnum.OTHER.name());
        toRecordMsg 	.setCategory(CategoryEnum.OTHER.name());
        toRecordMsg 	.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg 	.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg 	.setSendDate(LocalDateTime.now());
        toRecordMsg 	.setStartTime(task.getStartTime());
        toRecordMsg 	.setEndTime(task.getEndTime());

        // The ids are stored as strings, the route id comes from getRouteIdByTask, and the dates
        // go through formatDate. The content repeats the title and localized name and sets status
        // 0.
        JSONObject content = new JSONObject();
        content.put("id",String.valueOf(task.getId()));
        content.put("mainTaskId", String.valueOf(task.getMainTaskId()));
        content.put("routeId", getRouteIdByTask(task));
        content.put("engineType",task.getEngineType());
        content.put("title",title);
        content.put("startTime",formatDate(task.getStartTime()));
        content.put("endTime",formatDate(task.getEndTime()));
        content.put("name",taskTargetName);
        // The body text is the localized resource for msg.record.task.closed.
        String msg = messageUtils.getMessageByLangName("msg.record.task.closed", langName);
        content.put("msg",msg);
        content.put("status",0);
        toRecordMsg.setContent(content);
        sendMsgToPerformerAndAgent(authoredUser, userDTO, task.getPersonInCharge(), toRecordMsg);
    }

    /**
     * Builds a new-task message in the same shape as the closed one. It differs in using "MM.dd"
     * in the title and the ATHENA_REMIND subtype category. Its category, importance and text
     * depend on the process emergency value.
     */
    private void recordNewTaskMsg(Task task,BpmProcess bpmProcess, AuthoredUser authoredUser) {
        UserDTO userDTO = userService.query(task.getPersonInCharge(), authoredUser.getToken());
        if(userDTO == null) {
            return;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg .setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());

        String taskTargetName = MessageUtils.getMessageByLanguage(task.getName(), langName);

        String title = String.format("【%s-%s%s】", TimeUtils.format(task.getStartTime(),"MM.dd"),
                TimeUtils.format(task.getEndTime(),"MM.dd"), taskTargetName);
        toRecordMsg .setTitle(title);
        toRecordMsg .setType(TypeEnum.TASK.getValue());
        toRecordMsg .setSubType(task.getTmTaskId());
        toRecordMsg .setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        // Only an emergency value of exactly 1 gives EMERGENCY and IMPORTANT. A null or any other
        // value, for example 2, gives NEW and UNIMPORTANT.
        if(null != bpmProcess.getEmergency() && 1 == bpmProcess.getEmergency().intValue()) {
            toRecordMsg .setCategory(CategoryEnum.EMERGENCY.name());
            toRecordMsg .setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        } else {
            toRecordMsg .setCategory(CategoryEnum.NEW.name());
            toRecordMsg .setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        }
        toRecordMsg .setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg .setSendDate(LocalDateTime.now());
        toRecordMsg .setStartTime(task.getStartTime());
        toRecordMsg .setEndTime(task.getEndTime());

        JSONObject content = new JSONObject();
        content.put("id",String.valueOf(task.getId()));
        content.put("mainTaskId", String.valueOf(task.getMainTaskId()));
        content.put("routeId", getRouteIdByTask(task));
        content.put("engineType",task.getEngineType());
        content.put("title",title);
        content.put("startTime",formatDate(task.getStartTime()));
        content.put("endTime",formatDate(task.getEndTime()));
        content.put("name",taskTargetName);
        String msg = null;
        // The same emergency test picks the text. Otherwise a non-blank sourceIds is appended to
        // the msg.record.new text, and without one the generic msg.record.task text is used.
        if(null != bpmProcess.getEmergency() && 1 == bpmProcess.getEmergency().intValue()) {
            msg = messageUtils.getMessageByLangName("msg.record.task.emergency.msg", langName);
        } else {
            if(StringUtils.isNotBlank(task.getSourceIds())) {
                msg = messageUtils.getMessageByLangName("msg.record.new", langName)+task.getSourceIds();
            } else {
                msg = messageUtils.getMessageByLangName("msg.record.task", langName);
            }
        }
        content.put("msg",msg);
        content.put("status",0);
        toRecordMsg.setContent(content);
        sendMsgToPerformerAndAgent(authoredUser, userDTO, task.getPersonInCharge(), toRecordMsg);
    }

    /**
     * 是否带有原流程序号
     */
    private boolean isOriginalProcess(JSONObject bpmData) {
        // Returns true only when the key is present and its value is non-blank. A null object
        // returns false.
        return null != bpmData
                && bpmData.containsKey("originalProcessSerialNumber") &&
                StringUtils.isNotBlank(bpmData.getString("originalProcessSerialNumber"));
    }

    private boolean isTaskEmergency(Task task) {
        // Any emergency value above zero counts here. So 2 is an emergency for this check, while
        // the bpmProcess test above requires exactly 1.
        return 0 < task.getEmergency();
    }
}
