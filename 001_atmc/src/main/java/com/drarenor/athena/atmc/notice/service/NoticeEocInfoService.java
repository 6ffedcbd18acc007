/*
 * Sends a data-report notice to a list of users, either as an in-app message or as a templated
 * email. sendMessageOrEmail checks the sender, the recipients and the message text. It then builds
 * three maps keyed zh_CN, zh_TW and en_US: the message lines, the detail table headers and the
 * detail table rows. getLangName turns each recipient's locale into one of those keys, and that
 * key picks the recipient's entries from the maps. The message path pushes to each user and then
 * saves all messages in one batch; the email path sends one email per user and logs each failure
 * without stopping.
 */
package com.drarenor.athena.atmc.notice.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.notice.model.NoticeEocDetailDTO;
import com.drarenor.athena.atmc.notice.model.NoticeEocInfoDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *   ATMC消息通知 EOC数据通报提醒
 */
@Service
public class NoticeEocInfoService {
    private static final Logger log = LoggerFactory.getLogger(NoticeEocInfoService.class);

    /**
     * Pushes each in-app message to its user and saves the whole batch afterwards.
     */
    @Autowired
    private AimService aimService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private SendEmailService sendEmailService;

    /**
     * Supplies the console address that both paths put under contentLink.
     */
    @Autowired
    private EnvProperties envProperties;

    /**
     * Resolves the three-language JSON constants into one language, for both the headers and the
     * row descriptions.
     */
    @Autowired
    private MessageUtils messageUtils;

    // 设定
    private final static String DESCRIPTION_NAME = "{\"zh_CN\":\"设定\",\"zh_TW\":\"設定\",\"en_US\":\"Setting\"}";

    // 错误数量
    private final static String ERROR_NUM_NAME = "{\"zh_CN\":\"数量\",\"zh_TW\":\"數量\",\"en_US\":\"Number\"}";

    // 详细信息
    private final static String DETAIL_NAME = "{\"zh_CN\":\"内容\",\"zh_TW\":\"內容\",\"en_US\":\"Content\"}";

    // 错误信息-用户未与员工关联
    private final static String USER_ERROR_DES = "{\"zh_CN\":\"用户未与员工关联\",\"zh_TW\":\"用戶未與員工關聯\",\"en_US\":\"User not associated with employee\"}";

    // 错误信息-员工未设定所属部门
    private final static String DEPT_ERROR_DES = "{\"zh_CN\":\"员工未设定所属部门\",\"zh_TW\":\"員工未設定所屬部門\",\"en_US\":\"The employee has not set a department\"}";

    // 错误信息-职能无对应员工
    private final static String DUTY_ERROR_DES = "{\"zh_CN\":\"职能无对应员工\",\"zh_TW\":\"職能無對應員工\",\"en_US\":\"No corresponding employee for the function\"}";

    /**
     * sendType "sendMessage" picks the in-app path; any other value, null included, picks email.
     * The maps are built once here and shared by every recipient, and only the send step repeats
     * per user.
     */
    public void sendMessageOrEmail(AuthoredUser authoredUser, NoticeEocInfoDTO noticeEocInfoDTO, String sendType) {
        log.info("[NoticeEocInfoService.sendMessageOrEmail.noticeEocInfoDTO]:{}", noticeEocInfoDTO);
        // The tenant and token of the sender are needed to send, also on the open endpoints.
        if (null == authoredUser) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_SENDER_IS_EMPTY.getBusinessException();
        }
        List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList = noticeEocInfoDTO.getUsers();
        if (CollectionUtils.isEmpty(noticeEocUserList)) {
            // A null or empty user list is rejected before any map is built or anything is sent.
            throw ErrorCodeEnum.NOTICE_EOC_INFO_USER_IS_EMPTY.getBusinessException();
        }

        // 消息内容
        NoticeEocInfoDTO.NoticeEocMessage noticeEocMessage = noticeEocInfoDTO.getMessage();
        if (null == noticeEocMessage) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_MESSAGE_IS_EMPTY.getBusinessException();
        }
        List<String> zhCNMsgList = noticeEocMessage.getZhCN();
        List<String> zhTWMsgList = noticeEocMessage.getZhTW();
        List<String> enUSMsgList = noticeEocMessage.getEnUS();
        // The check passes if any one language has lines. The other languages may stay null, and a
        // user whose locale maps to such a language then gets a null list as msg.
        if (CollectionUtils.isEmpty(zhCNMsgList) && CollectionUtils.isEmpty(zhTWMsgList) && CollectionUtils.isEmpty(enUSMsgList)) {
            throw ErrorCodeEnum.NOTICE_EOC_INFO_MESSAGE_IS_EMPTY.getBusinessException();
        }
        Map<String, List<String>> messageMap = new HashMap<>();
        messageMap.put("zh_CN", zhCNMsgList);
        messageMap.put("zh_TW", zhTWMsgList);
        messageMap.put("en_US", enUSMsgList);

        // 消息内容详情
        NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail = noticeEocInfoDTO.getMessageDetail();
        // header
        Map<String, List> headerMap = new HashMap<>();
        // Headers and rows are built for all three languages even when messageDetail is null. The
        // helpers then return empty lists, so a missing detail gives empty tables rather than null
        // entries.
        headerMap.put("zh_CN", dealMessageDetailHeader(messageDetail, "zh_CN"));
        headerMap.put("zh_TW", dealMessageDetailHeader(messageDetail, "zh_TW"));
        headerMap.put("en_US", dealMessageDetailHeader(messageDetail, "en_US"));
        // table的data数据
        Map<String, List> tableDataMap = new HashMap<>();
        tableDataMap.put("zh_CN", dealMessageDetailTableData(messageDetail, "zh_CN"));
        tableDataMap.put("zh_TW", dealMessageDetailTableData(messageDetail, "zh_TW"));
        tableDataMap.put("en_US", dealMessageDetailTableData(messageDetail, "en_US"));

        if ("sendMessage".equals(sendType)) {
            this.sendMessage(authoredUser, noticeEocUserList, messageMap, headerMap, tableDataMap);
        } else {
            this.sendEmail(authoredUser, noticeEocUserList, messageMap, headerMap, tableDataMap);
        }
    }

    private void sendMessage(AuthoredUser authoredUser, List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList,
                             Map<String, List<String>> messageMap,
                             Map<String, List> headerMap, Map<String, List> tableDataMap) {

        // Gathers one batch entry per user so that all messages can be saved with a single call
        // after the loop.
        List<MessageBatchUserDTO> messageBatchUserDTOS = new ArrayList<>();

        for (NoticeEocInfoDTO.NoticeEocUser noticeEocUser : noticeEocUserList) {
            // A locale that maps to none of the three keys finds no entry, so headers and data for
            // that user are put as null.
            String langName = this.getLangName(noticeEocUser.getLocale());

            Map<String, Object> contentMap = new HashMap<>();
            // In-app content carries the lines as one JSON string, while the email path passes the
            // list itself.
            contentMap.put("msg", JsonUtils.objectToString(messageMap.get(langName)));
            contentMap.put("userName", noticeEocUser.getUserName());
            contentMap.put("language", langName);
            // 消息跳转地址
            contentMap.put("contentLink", envProperties.getConsoleUri());
            contentMap.put("headers", headerMap.get(langName));
            contentMap.put("data", tableDataMap.get(langName));

            MessageDO messageDO = new MessageDO();
            // Each user gets a separate MessageDO with its own random gid, and the batch entry
            // lists only that one user.
            messageDO.setGid(UUID.randomUUID().toString());
            messageDO.setUserId(noticeEocUser.getUserId());
            messageDO.setUserName(noticeEocUser.getUserName());
            messageDO.setType("EOC");
            messageDO.setContent(contentMap);
            messageDO.setTenantId(authoredUser.getTenantId());
            messageDO.setSendDate(LocalDateTime.now());
            messageDO.setNoticeMobileApp(true);

            List<String> userList = new ArrayList<>();
            userList.add(noticeEocUser.getUserId());
            MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
            messageBatchUserDTO.setMessage(messageDO);
            messageBatchUserDTO.setTenantId(authoredUser.getTenantId());
            messageBatchUserDTO.setUserIdList(userList);
            messageBatchUserDTOS.add(messageBatchUserDTO);

            // 推送消息
            aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), userList, messageDO);
        }
        // Saving happens only after every push. An exception from any push leaves the loop, so
        // nothing from this call is saved, including the users already pushed.
        aimService.saveNewMessage(authoredUser, messageBatchUserDTOS);
        log.info("NoticeEocInfoService-messageBatchUserDTOS:{}", JsonUtils.objectToString(messageBatchUserDTOS));
    }

    private void sendEmail(AuthoredUser authoredUser, List<NoticeEocInfoDTO.NoticeEocUser> noticeEocUserList, Map<String, List<String>> messageMap,
                           Map<String, List> headerMap, Map<String, List> tableDataMap) {

        // 邮件模板
        Map<String, String> emailTemplateIdMap = new HashMap<>();
        // The template id is chosen by language key, so a locale outside these three gives a null
        // template id.
        emailTemplateIdMap.put("zh_CN", "ATHENA_NOTIFICATION_ZH_CH");
        emailTemplateIdMap.put("zh_TW", "ATHENA_NOTIFICATION_ZH_TW");
        emailTemplateIdMap.put("en_US", "ATHENA_NOTIFICATION_EN_US");

        for (NoticeEocInfoDTO.NoticeEocUser noticeEocUser : noticeEocUserList) {
            // Each user has a separate try, so a failed email for one address is logged at warn
            // with the exception message and the rest are still sent. Nothing is rethrown to the
            // caller.
            try {
                String langName = this.getLangName(noticeEocUser.getLocale());

                // 邮件Data
                Map<String, Object> emailDataMap = new HashMap<>();
                emailDataMap.put("userName", noticeEocUser.getUserName());
                emailDataMap.put("msg", messageMap.get(langName));
                emailDataMap.put("contentLink", envProperties.getConsoleUri());      // 消息跳转地址
                emailDataMap.put("tenantId", authoredUser.getTenantId());
                emailDataMap.put("tenantName", authoredUser.getTenantName());
                emailDataMap.put("headers", headerMap.get(langName));
                emailDataMap.put("data", tableDataMap.get(langName));

                // 发送邮件
                sendEmailService.sendEmailWithTemplate(emailTemplateIdMap.get(langName), noticeEocUser.getEmailAddress(),
                        emailDataMap, null);
                log.info("NoticeEocInfoService-emailDataMap:{}", JsonUtils.objectToString(emailDataMap));
            } catch (Exception e) {
                log.warn("NoticeEocInfoService-sendEmail:{}，errorMessage：{}", noticeEocUser, e.getMessage());
            }
        }
    }

    private String getLangName(String locale) {
        // A null or empty locale falls back to zh-CN. For example, null becomes "zh-CN" and then
        // "zh_CN", and "en-US" becomes "en_US". Only hyphens change, so a value like "en" stays
        // "en" and matches no key.
        String langName = StringUtils.isEmpty(locale) ? "zh-CN" : locale;
        // 将locale中的-转变为_
        langName = langName.replace("-", "_");
        return langName;
    }

    /**
     * Returns the three column headers for one language, or an empty list when messageDetail is
     * null.
     */
    private List<Map<String, Object>> dealMessageDetailHeader(NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail, String langName) {
        LinkedList<Map<String, Object>> headerList = new LinkedList<>();
        if (null == messageDetail) {
            return headerList;
        }
        // The column order is fixed. The keys are the same names as the row properties set in
        // dealMessageDetailTableData, so each header lines up with one row field.
        String[] headerArr = {"description", "errorNum", "detail"};
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("description", DESCRIPTION_NAME);
        headerMap.put("errorNum", ERROR_NUM_NAME);
        headerMap.put("detail", DETAIL_NAME);

        for (String key : headerArr) {
            Map headerDetailMap = new HashMap<>();
            headerDetailMap.put("key", key);
            // Takes the text for langName out of the three-language JSON constant for this column.
            headerDetailMap.put("name", messageUtils.getMessageByLanguage(headerMap.get(key), langName));
            headerList.add(headerDetailMap);
        }
        return headerList;
    }

    /**
     * Builds at most three rows, one per error kind, in the order user, department, duty. A count
     * that is null or zero drops its row. For example, userErrorNum 2, deptErrorNum 0 and
     * dutyErrorNum null give one row with the user error text, count 2 and the user error data.
     */
    private List<NoticeEocDetailDTO> dealMessageDetailTableData(NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail, String langName) {
        List<NoticeEocDetailDTO> tableDataList = new ArrayList<>();
        if (null == messageDetail) {
            return tableDataList;
        }

        // 当userErrorNum 不为0，说明有用户未与员工关联错误数据
        if (null != messageDetail.getUserErrorNum() && messageDetail.getUserErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();

            // Only the description is localized; the count and the detail data are the same in
            // every language.
            detailDTO.setDescription(messageUtils.getMessageByLanguage(USER_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getUserErrorNum());
            detailDTO.setDetail(messageDetail.getUserErrorDatas());
            tableDataList.add(detailDTO);
        }

        // 当deptErrorNum 不为0，说明有员工未设定所属部门错误数据
        if (null != messageDetail.getDeptErrorNum() && messageDetail.getDeptErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();

            detailDTO.setDescription(messageUtils.getMessageByLanguage(DEPT_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getDeptErrorNum());
            detailDTO.setDetail(messageDetail.getDeptErrorDatas());
            tableDataList.add(detailDTO);
        }

        // 当dutyErrorNum 不为0，说明有职能无对应员工错误数据
        if (null != messageDetail.getDutyErrorNum() && messageDetail.getDutyErrorNum() != 0) {
            NoticeEocDetailDTO detailDTO = new NoticeEocDetailDTO();

            detailDTO.setDescription(messageUtils.getMessageByLanguage(DUTY_ERROR_DES, langName));
            detailDTO.setErrorNum(messageDetail.getDutyErrorNum());
            detailDTO.setDetail(messageDetail.getDutyErrorDatas());
            tableDataList.add(detailDTO);
        }

        return tableDataList;
    }

}
