/*
 * AimServiceImpl implements these AIM calls: saving one or a batch of messages and deleting a
 * tenant's messages under the user's token, and pushing messages or reminders to clients under a
 * token the caller passes.
 */
package com.drarenor.athena.atmc.http.restful.aim;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import java.util.List;
import java.util.Map;

public interface AimService {

    /**
     * The implementation falls back to userToken when token is blank.
     */
    void batchSendMessageRemindToClient(String token, String userToken, List<AppMessageDTO> messages);

    Map<String, Integer> deleteByTenant(AuthoredUser user, String tenantId);

    void message(AuthoredUser user, MessageDO message);

    void saveNewMessage(AuthoredUser user, List<MessageBatchUserDTO> messages);

    void sendMessageToClient(String token, String tenantId, List<String> userIds, MessageDO message);

    void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO message);
}
