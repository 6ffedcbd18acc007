/*
 * Picks the token and a fallback tenant from the DTO's authored user, then calls
 * SendMessageService.sendMessageRemindToClient once per receiver, or once for the target user,
 * with the same DTO each time.
 */
package com.drarenor.athena.atmc.proxy.emc;

import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Sends an app message to the message center, one reminder per receiver (or to the target user
 * when no receivers are listed), in the target tenant, or the sender's tenant when none is given.
 */
@Service
public class SendAppMessageServiceImpl implements SendAppMessageService {

    private static final Logger log = LoggerFactory.getLogger(SendAppMessageServiceImpl.class);

    @Autowired
    private SendMessageService sendMessageService;

    @Override
    public void sendAppMessage(String obj, String topic, String targetTenantId, AppMessageDTO dto) {
        log.info("sendAppMessage obj:{}, topic:{}, targetTenantId:{}", obj, topic, targetTenantId);
        // A DTO without an authored user sends with a null token.
        String token = dto.getAuthoredUser() == null ? null : dto.getAuthoredUser().getToken();
        // A non-blank targetTenantId wins; otherwise the authored user's tenant is used. With no
        // authored user, targetTenantId passes through even when blank. Example: targetTenantId ""
        // and user tenant "t1" gives "t1"; targetTenantId "t2" gives "t2".
        String tenantId = StringUtils.isNotBlank(targetTenantId) || dto.getAuthoredUser() == null ? targetTenantId : dto.getAuthoredUser().getTenantId();
        // Null or empty receivers fall back to the target user; if that is also null, nothing is
        // sent.
        if (CollectionUtils.isEmpty(dto.getReceivers())) {
            if (dto.getTargetUser() != null) {
                sendMessageService.sendMessageRemindToClient(token, tenantId, dto.getTargetUser().getId(), dto);
            }
            return;
        }
        for (AppMessageReceiverDTO receiver : dto.getReceivers()) {
            // A receiver's own non-blank tenant overrides the resolved one for that receiver only.
            String receiverTenantId = StringUtils.isNotBlank(receiver.getTenantId()) ? receiver.getTenantId() : tenantId;
            sendMessageService.sendMessageRemindToClient(token, receiverTenantId, receiver.getUserId(), dto);
        }
    }
}
