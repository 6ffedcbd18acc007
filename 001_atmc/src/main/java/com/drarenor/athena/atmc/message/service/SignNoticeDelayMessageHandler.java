/*
 * Processes delayed messages keyed "signNotice". It reads the work item id from the payload and
 * reloads the item. Unless the item is gone or completed, it saves an important reminder for the
 * item's performer in the performer's language. The delayed message's user is put into the auth
 * context before the reminder is built. A failure raises the message's retry count through
 * DelayMessageService before the exception goes on. Messages whose count has reached the cap are
 * logged and dropped before any lookup.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Handles the delayed sign notices.
 * The data is a sign notice (RecordSignNoticeMsgEvent as JSON: "bpmActivityWorkItem", "backlog").
 * When it is due and the work item is still not signed, its performer is
 * reminded; a failed reminder counts a retry and stays queued, up to MAX_RETRY tries.
 */
@Component
public class SignNoticeDelayMessageHandler implements DelayMessageHandler {

    private static final Logger log = LoggerFactory.getLogger(SignNoticeDelayMessageHandler.class);

    /**
     * Key this handler reports through supportKey.
     */
    public static final String SUPPORT_KEY = "signNotice";

    /**
     * Retry cap: with 3, a retry count of 0, 1 or 2 is handled and a count of 3 or more is
     * dropped.
     */
    static final int MAX_RETRY = 3;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    @Lazy
    @Autowired
    private DelayMessageService delayMessageService;

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    public void handle(DelayMessageDTO message) {
        // A null retry count counts as no retries yet.
        if (message.getRetryCount() != null && message.getRetryCount() >= MAX_RETRY) {
            log.warn("sign notice {} dropped after {} retries", message.getId(), message.getRetryCount());
            return;
        }
        // Null data becomes an empty object, so the lookups below yield a null id and the message
        // is skipped instead of failing.
        JSONObject data = JSONObject.fromObject(message.getData() == null ? new JSONObject() : message.getData());
        // A missing "bpmActivityWorkItem" object or id gives null here, because MapUtils.getLong
        // returns null for a null map or absent key.
        Long workItemId = MapUtils.getLong((Map) data.optJSONObject("bpmActivityWorkItem"), "id");
        BpmActivityWorkitem workitem = workItemId == null ? null : bpmActivityWorkitemMapper.selectById(workItemId);
        // A deleted or completed work item needs no reminder; returning normally leaves the retry
        // count unchanged.
        if (workitem == null || workitem.getState() == WorkitemState.COMPLETED.getValue()) {
            return;
        }
        // Puts the message's user into the thread's auth context, so code reached through remind
        // sees that user as the current one.
        AppAuthContextHolder.getContext().setAuthoredUser(message.getAuthoredUser());
        try {
            remind(message.getAuthoredUser(), workitem, data.optJSONObject("backlog"));
        } catch (RuntimeException e) {
            delayMessageService.incrMessageRetryCount(message.getId());
            throw e;
        }
    }

    private void remind(AuthoredUser user, BpmActivityWorkitem workitem, JSONObject backlog) {
        // The work item's target tenant wins; the acting user's tenant is used only when the
        // target tenant is null.
        String tenantId = workitem.getTargetTenantId() != null ? workitem.getTargetTenantId() : user.getTenantId();
        // The language comes from the performer, not the acting user, because the performer reads
        // the reminder.
        String langName = userService.getUserLangNameByUserId(workitem.getPerformerId(), tenantId, user.getToken());
        // The backlog name is localized for the performer; a missing or JSON-null backlog gives an
        // empty name.
        String name = backlog == null || backlog.isNullObject() ? "" : MessageUtils.getMessageByLanguage(backlog.optString("name"), langName);
        String title = messageUtils.getMessageByLangName("msg.record.sign.notice.title", langName);
        MessageDO msg = MessageDO.unread(workitem.getPerformerId(), tenantId, langName, title);
        msg.setUserName(workitem.getPerformerName());
        msg.setType(TypeEnum.ACTIVITY.getValue());
        msg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        msg.setCategory(CategoryEnum.SIGN_NOTICE.name());
        msg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        JSONObject content = new JSONObject();
        // The work item id is stored as a string.
        content.put("id", String.valueOf(workitem.getId()));
        content.put("title", title);
        content.put("name", name);
        content.put("msg", String.format(messageUtils.getMessageByLangName("msg.record.sign.notice.msg", langName), name));
        // Status 0 matches the value WorkItemMessageServiceImpl uses when its task has no
        // exception.
        content.put("status", 0);
        msg.setContent(content);
        // Saved on behalf of the delayed message's user while addressed to the performer.
        sendMessageService.saveNewMessage(user, msg);
    }
}
