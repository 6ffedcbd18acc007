/*
 * Wraps an object in a message envelope with a random id, local timestamp, operation type and
 * optional user. It then publishes the envelope as a JSON string to the atmc exchange with routing
 * key topic.task.smart.
 */
package com.drarenor.athena.atmc.proxy.mq;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendMqMessageServiceImpl implements SendMqMessageService {
    private static final Logger log = LoggerFactory.getLogger(SendMqMessageServiceImpl.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Override
    public boolean send(String operatorType, Object data, AuthoredUser user) {
        String messageId = String.valueOf(UUID.randomUUID());
        // Server local time at second precision, with no time zone in the string.
        String createTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        Map<String, Object> message = new HashMap<>();
        message.put("messageId", messageId);
        message.put("messageTime", createTime);
        message.put("operatorType", operatorType);
        if(user != null) {
            message.put("digi-middleware-auth-user", user);
        }
        message.put("messageData",data);
        try {
            // Exceptions from serialising the log line are ignored.
            log.info("发送MQ消息SD，message:{} ", JsonUtils.objectToString(message));
        } catch (Exception e) {

        }
        rabbitTemplate.convertAndSend("atmc", "topic.task.smart", JsonUtils.objectToString(message));

        // True whenever convertAndSend returns; an exception from it propagates instead of giving
        // false.
        return true;
    }

}
