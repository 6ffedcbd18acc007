/*
 * Each method joins a path onto aimUri through uri and sends one request with
 * RemoteHostClient.callAs, taking the token from the AuthoredUser or from the caller. The two
 * client push methods wrap tenant, user and message in a map body; the others send the given DTO
 * or list as the body. Only deleteByTenant asks for a typed reply. It is also the only method that
 * catches BusinessException, turning it into a warning and a null result.
 */
package com.drarenor.athena.atmc.http.restful.aim.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * AIM, the platform's message host: the users' message records and the reminders pushed to their
 * clients, at {@code athena.env.aimUri}.
 */
@Service
public class AimServiceImpl implements AimService {

    private static final Logger log = LoggerFactory.getLogger(AimServiceImpl.class);

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public void batchSendMessageRemindToClient(String token, String userToken, List<AppMessageDTO> messages) {
        // token wins when it has any non-whitespace text; null, "" or "  " picks userToken
        // instead.
        client.callAs(StringUtils.isNotBlank(token) ? token : userToken, HttpMethod.POST, uri("/client/remind/batch"), messages, null);
    }

    /** AIM's answer ({@code code} 200 and the count removed), or null when AIM failed: the caller reports that. */
    @Override
    public Map<String, Integer> deleteByTenant(AuthoredUser user, String tenantId) {
        try {
            // tenantId is passed for the {tenantId} placeholder, and the reply is asked for as
            // Map<String, Integer>.
            return client.callAs(user.getToken(), HttpMethod.DELETE, uri("/tenant/{tenantId}"), null,
                    new TypeReference<Map<String, Integer>>() {}, tenantId);
        } catch (BusinessException e) {
            log.warn("AIM could not delete the messages of tenant {}: {}", tenantId, e.getMessage());
            return null;
        }
    }

    @Override
    public void message(AuthoredUser user, MessageDO message) {
        client.callAs(user.getToken(), HttpMethod.POST, uri("/message"), message, null);
    }

    @Override
    public void saveNewMessage(AuthoredUser user, List<MessageBatchUserDTO> messages) {
        client.callAs(user.getToken(), HttpMethod.POST, uri("/message/batch"), messages, null);
    }

    @Override
    public void sendMessageToClient(String token, String tenantId, List<String> userIds, MessageDO message) {
        // The body is a map with the keys tenantId, userIds and message; unlike message and
        // saveNewMessage, the token comes straight from the caller.
        Map<String, Object> push = new HashMap<>();
        push.put("tenantId", tenantId);
        push.put("userIds", userIds);
        push.put("message", message);
        client.callAs(token, HttpMethod.POST, uri("/client/message"), push, null);
    }

    @Override
    public void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO message) {
        // Same body shape as sendMessageToClient, but with a single userId and a reminder DTO.
        Map<String, Object> remind = new HashMap<>();
        remind.put("tenantId", tenantId);
        remind.put("userId", userId);
        remind.put("message", message);
        client.callAs(token, HttpMethod.POST, uri("/client/remind"), remind, null);
    }

    /**
     * aimUri "X" and path "/message" give "X/api/aim/v1/message".
     */
    private String uri(String path) {
        return envProperties.getAimUri() + "/api/aim/v1" + path;
    }
}
