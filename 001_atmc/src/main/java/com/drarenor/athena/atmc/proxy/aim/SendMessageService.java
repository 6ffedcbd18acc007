/*
 * Declares the operations for storing user messages in AIM, singly or in batches, and for pushing
 * reminders to a user's client. saveNewMessage comes in two forms: one takes the user explicitly
 * and one does not.
 */
package com.drarenor.athena.atmc.proxy.aim;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

import java.util.List;

public interface SendMessageService {
    void sendMessageRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO);

    void saveNewMessage(MessageDO newMessageDO);

    void saveNewMessage(AuthoredUser authoredUser, MessageDO newMessageDO);

    void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO);

    void saveNewMessageBatch(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageBatchUserDTOS);
}
