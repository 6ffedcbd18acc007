/*
 * Turns a calendar event into per-user notices. For each target user it looks up that user's
 * language and fills a localized title and a message built from the event's template and
 * placeholders. It saves all notices as message records, then pushes one client notification per
 * record. The event's user is placed in the shared auth context first, and that user's tenant and
 * token are used for every lookup, save and push.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber.calendar;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.calendar.CalendarMessageDTO;
import com.drarenor.athena.atmc.message.eventbus.event.calendar.CalendarMessageEvent;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Description:
 * 日曆消息訂閱者
 */
@Component
public class CalendarMessageSubscriber {

    private static final Logger log = LoggerFactory.getLogger(CalendarMessageSubscriber.class);

    @Autowired
    private AimService aimService;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * 設定sendMessage方法處理CalendarMessageEvent
     *
     * @param event 日曆消息event
     */
    @Subscribe
    public void sendMessage(CalendarMessageEvent event) {
        // An event without a user or content is dropped silently, with nothing logged.
        if (null == event || null == event.getAuthoredUser() || null == event.getContent()) {
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        CalendarMessageDTO messageDTO = event.getContent();
        // The auth context is filled before any message is built, so everything done while sending
        // runs with the event's user already set.
        try {
            // put authContext to contextHolder
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            // SUBMIT MESSAGE
            this.doSendMessage(authoredUser, messageDTO);
        } catch (Exception ex) {
            // Any failure, including one from saving or pushing, ends here as a warning with only
            // the exception message. It is not rethrown, so the event bus sees the event as
            // handled.
            log.warn("SendCalendarMessage failed, reqParam: {}, error: {}", messageDTO, ex.getMessage());
        }

    }

    /**
     * 找到該用戶對應語系的訊息, 並發送訊息記錄和推播系統通知
     *
     * @param authoredUser 認證信息
     * @param messageDTO   訊息數據
     */
    private void doSendMessage(AuthoredUser authoredUser, CalendarMessageDTO messageDTO) {
        // With no target users or a blank template id, nothing is saved and nothing is pushed.
        if (CollectionUtils.isEmpty(messageDTO.getUserIdList()) || StringUtils.isBlank(messageDTO.getMsgTemplateId())) {
            return;
        }

        List<MessageBatchUserDTO> messageList = new ArrayList<>();
        // Each user id yields one record, so the push list built later has the same size and order
        // as this list.
        for (String userId : messageDTO.getUserIdList()) {
            MessageBatchUserDTO message = buildMessage(authoredUser, userId, messageDTO.getMsgTemplateId(),
                    messageDTO.getMsgTemplatePlaceholderValues());
            messageList.add(message);
        }
        // Records are saved before the push. If saving throws, the push is skipped and the
        // exception reaches the catch in sendMessage.
        if (CollectionUtils.isNotEmpty(messageList)) {
            // 消息记录
            aimService.saveNewMessage(authoredUser, messageList);
            // 推播系统通知
            this.sendRemindClientMessage(authoredUser, messageList);
        }

    }

    /**
     * 推播系统通知
     *
     * @param authoredUser
     * @param messageList
     */
    private void sendRemindClientMessage(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageList) {
        List<AppMessageDTO> appMessageList = buildRemindClientMessage(authoredUser, messageList);
        // The same user token is passed for both token arguments.
        aimService.batchSendMessageRemindToClient(authoredUser.getToken(), authoredUser.getToken(), appMessageList);
    }

    /**
     * 构建系统通知message
     *
     * @param authoredUser
     * @param messageList
     * @return
     */
    private List<AppMessageDTO> buildRemindClientMessage(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageList) {
        // Each saved record becomes one push message addressed only to that record's user.
        List<AppMessageDTO> appMessageList = new ArrayList<>(messageList.size());
        for (MessageBatchUserDTO message : messageList) {
            AppMessageDTO appMessageDTO = new AppMessageDTO();
            appMessageDTO.setSource("athena");
            appMessageDTO.setTitle(message.getMessage().getTitle());
            appMessageDTO.setType("activity");
            appMessageDTO.setPush(true);
            appMessageDTO.setSubType("");
            appMessageDTO.setAuthoredUser(authoredUser);
            Map<String, Object> map = new HashMap<>();
            map.put("title", message.getMessage().getTitle());
            map.put("status", 0);
            // The cast holds for records from buildMessage, whose content is a JSONObject with a
            // "msg" entry. The push text is therefore the same localized text that was saved.
            map.put("msg", ((JSONObject) message.getMessage().getContent()).getString("msg"));
            appMessageDTO.setContent(map);

            // receivers
            AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
            appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
            appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
            // buildMessage gives each record a one-element user list, so index 0 is its single
            // recipient.
            appMessageReceiverDTO.setUserId(message.getUserIdList().get(0));
            List<AppMessageReceiverDTO> receiverList = new ArrayList<>();
            receiverList.add(appMessageReceiverDTO);
            appMessageDTO.setReceivers(receiverList);

            appMessageList.add(appMessageDTO);
        }

        return appMessageList;
    }

    /**
     * 構建消息記錄的記錄體
     *
     * @param authoredUser                 認證信息
     * @param userId                       用戶ID
     * @param msgTemplateId                消息模板ID
     * @param msgTemplatePlaceholderValues 消息模板ID對應的佔位符
     * @return 消息記錄記錄體
     */
    private MessageBatchUserDTO buildMessage(AuthoredUser authoredUser, String userId, String msgTemplateId,
                                             String[] msgTemplatePlaceholderValues) {
        // 消息数据
        MessageDO messageDO = new MessageDO();
        messageDO.setUserId(userId);
        messageDO.setTenantId(authoredUser.getTenantId());
        messageDO.setSource("athena");
        //获取用户的语言name
        String lang = userService.getUserLangMetadataAllTenant(userId, authoredUser.getToken());
        messageDO.setLangName(lang);
        // The localized title always ends with a full-width colon. The same string is stored as
        // the record title and inside the content.
        String title = messageUtils.getMessageByLangName("calendar.notice.title", lang) + "：";
        messageDO.setTitle(title);
        // The record's type and subtype both take the SETTING value. The record is filed as an
        // important, unread internal-remind notice.
        messageDO.setType(TypeEnum.SETTING.getValue());
        messageDO.setSubType(TypeEnum.SETTING.getValue());
        messageDO.setCategory(CategoryEnum.NOTICE.name());
        messageDO.setSubTypeCategory(SubTypeCategoryEnum.INTERNAL_REMIND.name());
        messageDO.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        messageDO.setState(MsgStateEnum.UNREAD.getState());
        messageDO.setSendDate(LocalDateTime.now());
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("status", 0);
        // A null placeholder array is replaced by an empty one before formatting, so a template
        // without arguments still formats.
        String msg = messageUtils.getMessageByLangNameWithFormat(msgTemplateId, lang, null != msgTemplatePlaceholderValues ? msgTemplatePlaceholderValues : new String[]{});
        content.put("msg", msg);
        messageDO.setContent(content);
        MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
        // A singleton list ties each batch entry to exactly one user, which
        // buildRemindClientMessage relies on when it reads index 0.
        messageBatchUserDTO.setUserIdList(Collections.singletonList(userId));
        messageBatchUserDTO.setMessage(messageDO);
        messageBatchUserDTO.setTenantId(authoredUser.getTenantId());
        return messageBatchUserDTO;
    }
}
