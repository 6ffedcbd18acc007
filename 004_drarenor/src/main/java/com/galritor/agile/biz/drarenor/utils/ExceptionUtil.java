package com.galritor.agile.biz.drarenor.utils;

import com.galritor.agile.biz.drarenor.pojo.ExceptionMQMessage;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class ExceptionUtil {

    public static final String KeyExchange = "dw.exception.mq.exchange";
    public static final String KeyRoutingKey = "dw.exception.mq.routingKey";

    private ExceptionUtil() {
    }

    /**
     * Publishes the message as JSON through the application's RabbitTemplate to the exchange and routing
     * key set under dw.exception.mq.*; without a template or a routing key it is only logged.
     */
    public static void sendExceptionToMQ(ExceptionMQMessage message) {
        RabbitTemplate rabbitTemplate = JaSpringBeanUtil.getBean(RabbitTemplate.class);
        String routingKey = JaProperty.get(KeyRoutingKey);
        if (null == rabbitTemplate || JaStringUtil.isSafeEmpty(routingKey)) {
            JaLog.warn("exception not sent to MQ: {}", JaJson.toString(message));
            return;
        }
        rabbitTemplate.convertAndSend(JaProperty.get(KeyExchange, ""), routingKey, JaJson.toString(message));
    }
}
