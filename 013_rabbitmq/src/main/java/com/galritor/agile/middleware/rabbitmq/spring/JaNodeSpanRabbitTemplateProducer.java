package com.galritor.agile.middleware.rabbitmq.spring;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;

import java.util.List;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Producer side of the context: what the map context chain transmits goes into the headers of each
 * message that a RabbitTemplate publishes.
 */
public class JaNodeSpanRabbitTemplateProducer {

    private JaNodeSpanRabbitTemplateProducer() {
    }

    /**
     * Adds the post-processor before publish to each template; a null or empty list is left alone.
     */
    public static void transmitContext(List<RabbitTemplate> rabbitTemplateList) {
        if (JaCollectionUtil.isNotEmpty(rabbitTemplateList)) {
            rabbitTemplateList.forEach(rabbitTemplate -> rabbitTemplate.addBeforePublishPostProcessors(message -> {
                JaMapContextChain.getInstance().transmit().forEach(message.getMessageProperties()::setHeader);
                return message;
            }));
        }
    }
}
