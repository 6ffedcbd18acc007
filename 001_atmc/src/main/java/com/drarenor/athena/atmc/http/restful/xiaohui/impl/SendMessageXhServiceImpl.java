package com.drarenor.athena.atmc.http.restful.xiaohui.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * Xiaohui, the platform's chat-bot host at {@code athena.env.xiaohuiUri}: it forwards messages to the
 * LINE account a user has bound.
 */
@Service
public class SendMessageXhServiceImpl implements SendMessageXhService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public void send(MessageDTO message) {
        client.call(HttpMethod.POST, envProperties.getXiaohuiUri() + "/api/xiaohui/v1/message/text", message, null);
    }

    /** Sends a card with a link (title, text, uri, label). */
    @Override
    public void sendUrl(MessageUrlDTO message) {
        client.call(HttpMethod.POST, envProperties.getXiaohuiUri() + "/api/xiaohui/v1/message/url", message, null);
    }
}
