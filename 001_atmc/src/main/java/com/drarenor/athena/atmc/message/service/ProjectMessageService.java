/*
 * Builds and saves one task message record for the new performer after a task is reassigned or
 * handed over. Project name, task name and message text are localized to the receiver's language,
 * falling back to zh_TW. The three task dates are formatted as yyyy/MM/dd. The same fields appear
 * both at the top level of the content and nested under "messageFiled". The record is saved
 * through SendMessageService under the calling user's tenant.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 專案訊息發送
 */
@Service
public class ProjectMessageService {

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    public void sendProjectMessage(AuthoredUser user, ReassignTrace trace, Task task, Integer type){
        String receiver = trace.getNewPerformerId(); //新執行者

        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(receiver);
        toRecordMsg.setTenantId(user.getTenantId());
        toRecordMsg.setSource("athena");
        //获取用户的语言name
        String langName = userService.getUserLangMetadataAllTenant(receiver, user.getToken());
        // A blank language from the user lookup falls back to zh_TW for every localized string
        // below.
        if(StringUtils.isBlank(langName)){
            langName = "zh_TW";
        }
        //國際化專案名稱
        String projectName = MessageUtils.getMessageByLanguage(task.getProjectName(), langName);//專案名稱

        // A blank task name falls back to the localized project name.
        String name = StringUtils.isNotBlank(task.getName()) ? MessageUtils.getMessageByLanguage(task.getName(), langName) : projectName;

        toRecordMsg.setType(TypeEnum.TASK.getValue());
        toRecordMsg.setSubType(task.getTmTaskId());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.NEW.name());

        // The three dates share one format and are used in the nested fields, the top-level fields
        // and the message text.
        String startTime = TimeUtils.format(task.getStartTime(), "yyyy/MM/dd");
        String endTime = TimeUtils.format(task.getEndTime(), "yyyy/MM/dd");
        String createTime = TimeUtils.format(task.getCreateTime(), "yyyy/MM/dd");

        JSONObject messageFiled = new JSONObject();
        messageFiled.put("startTime",startTime);
        messageFiled.put("endTime",endTime);
        messageFiled.put("createTime",createTime);
        messageFiled.put("projectName",projectName);
        messageFiled.put("name",name);
        messageFiled.put("operationType",type);
        messageFiled.put("operator",trace.getOperatorName());

        JSONObject content = new JSONObject();
        content.put("id", task.getId());
        content.put("messageFiled",messageFiled);
        content.put("startTime",startTime);
        content.put("endTime",endTime);
        content.put("createTime",createTime);
        content.put("projectName",projectName);
        content.put("name",name);
        content.put("status", 0);
        content.put("operationType",type);//1-重新指派,2-移交
        content.put("operator",trace.getOperatorName());
        content.put("engineType","TaskEngine");

        // Only type 1 selects the reassign template; any other value, such as 2, selects the
        // handover template.
        String msgKey = type == 1 ? "project.add.from.reassign.email" : "project.add.from.handover.email";
        // Template arguments go in this order: create date, name, start date, end date, operator
        // name.
        String msg = String.format(messageUtils.getMessageByLangName(msgKey, langName), createTime, name, startTime, endTime, trace.getOperatorName());
        content.put("msg", msg);
        // The in-app text and the email text are the same string.
        content.put("emailMsg", msg);
        toRecordMsg.setContent(content);
        sendMessageService.saveNewMessage(user,toRecordMsg);
    }
}
