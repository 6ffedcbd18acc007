/*
 * Notifies both sides when a proxy arrangement takes effect. For each entry, the agent and then
 * the principal each get an unread in-app message that is stored and then pushed to them.
 * sendMessage formats the entry's start and end dates as month.day and hands them to setAgentMsg
 * and setPrincipalMsg. Those two build nearly identical messages and differ only in the recipient
 * and in whose name fills the last text slot. Every message takes the sender's user name, tenant
 * and token from the AuthoredUser.
 */
package com.drarenor.athena.atmc.notice.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.notice.model.NoticeProxyInfoDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *   ATMC消息通知 代理关系设置生效
 */
@Service
public class NoticeProxyInfoService {
    private static final Logger log = LoggerFactory.getLogger(NoticeProxyInfoService.class);

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private AimService aimService;

    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Sends two notices per proxy entry, one to the agent and one to the principal. Each entry has
     * its own try, so an exception from one entry is logged and later entries still get notices.
     * An exception from a null list is only logged. Nothing is rethrown.
     */
    public void sendMessage(AuthoredUser authoredUser, List<NoticeProxyInfoDTO>  noticeProxyInfoDTOList){
        try {
            for (NoticeProxyInfoDTO noticeProxyInfoDTO : noticeProxyInfoDTOList) {
                try {
                    // The pattern keeps only month and day, with no year; for example, a start
                    // date on 5 March gives "03.05". A null date, or a value without month or day
                    // fields, makes format throw, and the per-entry catch logs it.
                    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("MM.dd");
                    String startDate = dateTimeFormatter.format(noticeProxyInfoDTO.getStartDate());
                    // The agent is notified before the principal, so an exception while sending to
                    // the agent skips the principal for the same entry.
                    String endDate = dateTimeFormatter.format(noticeProxyInfoDTO.getEndDate());
                    // 代理人消息通知
                    setAgentMsg(authoredUser, startDate, endDate, noticeProxyInfoDTO);
                    // 被代理人消息通知
                    setPrincipalMsg(authoredUser, startDate, endDate, noticeProxyInfoDTO);
                } catch (Exception e) {
                    log.warn("NoticeProxyInfoService-sendMessage" + e.getMessage(), e);
                }
            }
        }catch (Exception e){
            log.warn("NoticeProxyInfoService-sendMessage" + e.getMessage(), e);
        }
    }


    /**
     * Builds the agent's text from the notice.proxy.agent.msg resource with four slots in order:
     * start date, end date, the sender's user name, the principal's name. The message is addressed
     * to agentId alone.
     */
    private void setAgentMsg(AuthoredUser authoredUser, String startDate, String endDate, NoticeProxyInfoDTO noticeProxyInfoDto){
        String agentMsg = String.format(messageUtils.getMessage("notice.proxy.agent.msg"), startDate, endDate, authoredUser.getUserName(), noticeProxyInfoDto.getPrincipalName());
        MessageDO messageDO = new MessageDO();
        messageDO.setGid(UUID.randomUUID().toString());
        messageDO.setUserId(noticeProxyInfoDto.getAgentId());
        messageDO.setUserName(noticeProxyInfoDto.getAgentName());
        messageDO.setTenantId(authoredUser.getTenantId());
        // Type and subType both take the SETTING value, and category PROXY with subTypeCategory
        // PROXY_REMIND marks it as a proxy reminder. The message is stored unread and unimportant.
        messageDO.setType(TypeEnum.SETTING.getValue());
        messageDO.setSubType(TypeEnum.SETTING.getValue());
        messageDO.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        messageDO.setCategory(CategoryEnum.PROXY.name());
        messageDO.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        messageDO.setState(MsgStateEnum.UNREAD.getState());
        messageDO.setSendDate(LocalDateTime.now());
        messageDO.setTitle("");
        // The content is a JSON object with an empty title, status 0 and the formatted text under
        // msg.
        JSONObject content = new JSONObject();
        content.put("title", "");
        content.put("status", 0);
        content.put("msg", agentMsg);
        messageDO.setContent(content);
        // The message is stored before it is pushed. If the push throws, the stored message stays
        // and the loop goes on with the next entry.
        sendMessageService.saveNewMessage(messageDO);
        List<String> userList = new ArrayList<>();
        userList.add(noticeProxyInfoDto.getAgentId());
        // The push targets a one-element list, so only the agent receives this message.
        aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), userList, messageDO);
    }

    /**
     * Builds the same message shape as setAgentMsg, but reads the text from
     * notice.proxy.principal.msg, sends it to principalId and puts the agent's name in the fourth
     * slot.
     */
    private void setPrincipalMsg(AuthoredUser authoredUser, String startDate, String endDate, NoticeProxyInfoDTO noticeProxyInfoDto){
        String principalMsg = String.format(messageUtils.getMessage("notice.proxy.principal.msg"), startDate, endDate, authoredUser.getUserName(), noticeProxyInfoDto.getAgentName());
        MessageDO messageDO = new MessageDO();
        messageDO.setGid(UUID.randomUUID().toString());
        messageDO.setUserId(noticeProxyInfoDto.getPrincipalId());
        messageDO.setUserName(noticeProxyInfoDto.getPrincipalName());
        messageDO.setTenantId(authoredUser.getTenantId());
        messageDO.setType(TypeEnum.SETTING.getValue());
        messageDO.setSubType(TypeEnum.SETTING.getValue());
        messageDO.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        messageDO.setCategory(CategoryEnum.PROXY.name());
        messageDO.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        messageDO.setState(MsgStateEnum.UNREAD.getState());
        messageDO.setSendDate(LocalDateTime.now());
        messageDO.setTitle("");
        JSONObject content = new JSONObject();
        content.put("title", "");
        content.put("status", 0);
        content.put("msg", principalMsg);
        messageDO.setContent(content);
        sendMessageService.saveNewMessage(messageDO);
        List<String> userList = new ArrayList<>();
        userList.add(noticeProxyInfoDto.getPrincipalId());
        aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), userList, messageDO);
    }
}
