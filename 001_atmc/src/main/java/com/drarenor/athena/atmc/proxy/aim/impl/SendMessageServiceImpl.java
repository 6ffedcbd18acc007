/*
 * Delivers user messages through AIM, a notice utility and the user service. Single messages get a
 * default state and mobile-app flag, and then the user's notice setting decides whether they go by
 * mail, to AIM, or both. Batch saves honour the same setting for the calling user and reach AIM in
 * chunks of fifty. Client reminders are forwarded with push turned off under do-not-disturb, and
 * one variant tries an email push first.
 */
package com.drarenor.athena.atmc.proxy.aim.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.notice.NoticeMessageUtil;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendMessageServiceImpl implements SendMessageService{

    private static final Logger log = LoggerFactory.getLogger(SendMessageServiceImpl.class);

    private static final Logger logger = LoggerFactory.getLogger(SendMessageServiceImpl.class);

    @Autowired
    private UserService userService;

    @Autowired
    private NoticeMessageUtil noticeMessageUtil;

    @Autowired
    private AimService aimService;

    /**
     * 每批保存到aim的消息数量
     */
    private final int DEFAULT_BATCH_SIZE = 50;

    @Override
    public void sendMessageRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO) {
        try{
            if(BooleanUtils.isTrue(appMessageDTO.getEmailPush())){
                noticeMessageUtil.sendRemindNotice(appMessageDTO);
            }
        }catch (Exception e){
            logger.warn("notice remind with sendMessageRemindToClient error",e);
        }
        boolean doNotDisturb = userService.getMessageDoNotDisturbUserId(userId, tenantId, token);
        // 勿扰模式下不推送
        if (doNotDisturb){
            appMessageDTO.setPush(false);
        }
        aimService.sendMsgRemindToClient(token, tenantId, userId, appMessageDTO);
    }

    @Override
    public void saveNewMessage(MessageDO newMessageDO) {
        // Uses the user held by AppAuthContextHolder for the current call instead of one passed
        // in.
        saveMessageToAim(AppAuthContextHolder.getContext().getAuthoredUser(), newMessageDO);
    }

    @Override
    public void saveNewMessage(AuthoredUser authoredUser, MessageDO newMessageDO) {
        saveMessageToAim(authoredUser,newMessageDO);
    }

    private void saveMessageToAim(AuthoredUser authoredUser, MessageDO newMessageDO) {
        //如果没有设置state，state默认为0
        if (null == newMessageDO.getState()) {
            newMessageDO.setState(0);
        }
        //如果没有设置noticeMobileApp，noticeMobileApp默认为true
        if (null == newMessageDO.getNoticeMobileApp()){
            newMessageDO.setNoticeMobileApp(true);
        }
        try {
            // checkResult picks the route: 0 sends to AIM only, 1 sends mail only and returns, and
            // any other value sends mail and then to AIM as well. If the check or the mail send
            // throws, the error is logged and the message still goes to AIM.
            int checkResult = noticeMessageUtil.checkSendType(Long.valueOf(authoredUser.getTenantSid()),newMessageDO.getUserId());
            logger.info("user set notice message with checkResult.{}",checkResult);
            if (checkResult != 0){
                noticeMessageUtil.sendNoticeWithMail(authoredUser,newMessageDO);
                if (checkResult == 1){
                    return;
                }
            }
        }catch (Exception e){
            logger.warn("send message to user error.message content:{}",newMessageDO,e);
        }
        logger.info("atmc产生im提醒:{}", newMessageDO);
        aimService.message(authoredUser, newMessageDO);
    }

    @Override
    public void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO) {
        boolean doNotDisturb = userService.getMessageDoNotDisturbUserId(userId, tenantId, token);
        // 勿扰模式下不推送
        if (doNotDisturb){
            appMessageDTO.setPush(false);
        }
        aimService.sendMsgRemindToClient(token, tenantId, userId, appMessageDTO);
    }

    @Override
    public void saveNewMessageBatch(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageBatchUserDTOS) {
        try {
            // The setting checked belongs to the calling user, not to each recipient. A result of
            // 1 drops the whole batch, while an exception is logged and the batch is saved anyway.
            int checkResult = noticeMessageUtil.checkSendType(Long.valueOf(authoredUser.getTenantSid()),authoredUser.getUserId());
            logger.info("user set notice message with checkResult.{}",checkResult);
            if (checkResult == 1){
                return;
            }
        }catch (Exception e){
            logger.warn("send message to user error:{}",e);
        }

        // 切分列表
        List<List<MessageBatchUserDTO>> partition = Lists.partition(messageBatchUserDTOS, DEFAULT_BATCH_SIZE);
        //批量保存到Aim
        partition.forEach(item->aimService.saveNewMessage(authoredUser,item));
    }
}
