/*
 * Listens on the event bus for agent changes and turns an ADD into two stored reminder messages.
 * The handler first puts the event's user into the auth context, then builds and saves the agent's
 * message before the delegating user's. Each builder resolves the agent from an employee id
 * through eocService and userService. Both messages share type, subtype, category and
 * subTypeCategory, and differ in recipient, importance, template key and the order of template
 * arguments.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.AgentChangeDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordAgentChangeMsgEvent;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RecordAgentMsgSubscriber extends AbstractRecordMsgSubscriber {

    /**
     * This is the class's own logger; the handler's failures are written here.
     */
    private static final Logger log = LoggerFactory.getLogger(RecordAgentMsgSubscriber.class);

    /**
     * Only ADD produces messages: first one to the agent, then one to the delegating user. DELETE
     * does nothing. Any exception is caught and logged, so a failed lookup loses the message but
     * leaves a record of the failure.
     */
    @Subscribe
    public void handleAgentChangeEvent(RecordAgentChangeMsgEvent recordAgentChangeMsgEvent) {
        try {
            String operatorType = recordAgentChangeMsgEvent.getOperatorType();
            AuthoredUser authoredUser = recordAgentChangeMsgEvent.getAuthoredUser();
            // The event's user goes into the auth context before any lookup or save runs.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            AgentChangeDTO agentChangeDTO = recordAgentChangeMsgEvent.getAgentChangeDTO();
            // The string is compared against the enum names, so a null or differently cased value
            // matches neither branch and nothing is sent.
            if (OperatorType.ADD.name().equals(operatorType)) {
                //代理人收信
                MessageDO toProxyRecordMsg = buildToProxyMessageDO(agentChangeDTO, authoredUser);
                // The agent's message is saved before the delegator's message is built. If that
                // second build throws, the agent keeps its message and only the delegator's is
                // lost.
                sendMessageService.saveNewMessage(toProxyRecordMsg);
                //委托人发信
                MessageDO toRecordMsg = buildMessageDO(agentChangeDTO, authoredUser);
                sendMessageService.saveNewMessage(toRecordMsg);
            } else if (OperatorType.DELETE.name().equals(operatorType)) {
                //删除设置
            }
        } catch (Exception e) {
            log.error("Failed to record agent change messages", e);
        }
    }

    //构建给自己的提醒消息
    private MessageDO buildMessageDO(AgentChangeDTO agentChangeDTO, AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();
        // The recipient here is the event's own user, in that user's tenant.
        toRecordMsg.setUserId(authoredUser.getUserId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        // The language name selects which localized template getMessageByLangName returns below.
        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(), authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        toRecordMsg.setTitle(StringUtils.EMPTY);
        toRecordMsg.setType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.PROXY.name());
        // The delegator's copy is unimportant, while the agent's copy is marked important.
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        JSONObject content = new JSONObject();
        content.put("title", StringUtils.EMPTY);
        content.put("status", 0);
        // The agent is resolved from an employee id, not a user id. If the lookup yields null,
        // getName below throws and the handler's catch logs it.
        UserDTO proxyUserDTO = getProxyUserInfoByEmpId(agentChangeDTO.getAgentId(), authoredUser.getToken());
        // Template arguments are the agent's name, then one "MM.dd-MM.dd" range built by
        // formatDate(String). Both agent dates are therefore expected in yyyy-MM-dd HH:mm:ss form.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.proxy.remind", toRecordMsg.getLangName()), proxyUserDTO.getName(), String.format("%s-%s", formatDate(agentChangeDTO.getAgentBeginDate()), formatDate(agentChangeDTO.getAgentEndDate())));
        content.put("msg", msg);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }

    //构建通知代理人的提醒消息
    private MessageDO buildToProxyMessageDO(AgentChangeDTO agentChangeDTO, AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();
        // The agent is looked up first because its id becomes the recipient. A null result throws
        // at getId, and the handler logs the exception.
        UserDTO proxyUserDTO = getProxyUserInfoByEmpId(agentChangeDTO.getAgentId(), authoredUser.getToken());
        toRecordMsg.setUserId(proxyUserDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        // The language comes from the delegating user, not from the agent, so the agent's text
        // follows the delegator's language.
        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(), authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String title = StringUtils.EMPTY;
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.PROXY.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("status", 0);
        toRecordMsg.setContent(content);
        // Arguments are begin date, end date, then the delegator's user name, which is a different
        // order and count from the delegator's template.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.proxy.remind.toProxy", toRecordMsg.getLangName()), formatDate(agentChangeDTO.getAgentBeginDate()), formatDate(agentChangeDTO.getAgentEndDate()), authoredUser.getUserName());
        content.put("msg", msg);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }

    //获取代理人信息
    private UserDTO getProxyUserInfoByEmpId(String empId, String token) {
        // The employee id is turned into a user id, and that user is then loaded with the same
        // token. Each builder calls this separately, so one ADD performs the lookup twice.
        String proxyUserId = eocService.getUserIdByEmpId(empId, token);
        return userService.query(proxyUserId, token);
    }
}
