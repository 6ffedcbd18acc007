/*
 * Builds one important exception message for a batch of failed reassignments and saves it through
 * the message sending service. The message is written in the acting user's own language. The error
 * maps go into the content as given, and the summary line carries their count.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Tells the operator of a batch reassignment which items failed: one message listing each
 * failure ({"id", "message"}).
 */
@Service
public class ReassignMessageServiceImpl implements ReassignMessageService {

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    @Override
    public void sendReassignExceptionMessage(List<Map> errorList, AuthoredUser authoredUser) {
        // A null or empty list sends nothing, so no message with zero failures is ever saved.
        if (CollectionUtils.isEmpty(errorList)) {
            return;
        }
        // The language is looked up for the operator, because the operator is also the recipient
        // of this message.
        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(), authoredUser.getTenantId(), authoredUser.getToken());
        String title = messageUtils.getMessageByLangName("msg.record.reassign.failed.title", langName);
        // Unread message addressed to the operator in the operator's own tenant, with the
        // localized title.
        MessageDO msg = MessageDO.unread(authoredUser.getUserId(), authoredUser.getTenantId(), langName, title);
        msg.setUserName(authoredUser.getUserName());
        msg.setType(TypeEnum.ACTIVITY.getValue());
        msg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
        msg.setCategory(CategoryEnum.EXCEPTION.name());
        msg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        JSONObject content = new JSONObject();
        content.put("title", title);
        // The localized template receives the number of failures; for example, three error maps
        // give the count 3.
        content.put("msg", String.format(messageUtils.getMessageByLangName("msg.record.reassign.failed.msg", langName), errorList.size()));
        content.put("errors", errorList);
        // Status 1 is the same value WorkItemMessageServiceImpl uses when its task has an
        // exception.
        content.put("status", 1);
        msg.setContent(content);
        // The operator is both the acting user passed to the save and the addressee.
        sendMessageService.saveNewMessage(authoredUser, msg);
    }
}
