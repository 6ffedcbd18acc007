/*
 * Spring configuration that, once injection finishes, passes all RabbitTemplate beans in the
 * context to JaNodeSpanRabbitTemplateProducer.transmitContext.
 */
package com.galritor.agile.middleware.rabbitmq.spring;

import java.util.List;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JaRabbitTemplateConfiguration implements InitializingBean {

    /**
     * With required set to false, the field stays null when the context holds no RabbitTemplate
     * beans, and that null is what gets passed on.
     */
    @Autowired(required = false)
    private List<RabbitTemplate> rabbitTemplateList;

    @Override
    public void afterPropertiesSet() throws Exception {

        // Runs only after field injection, so the list is already filled here.
        JaNodeSpanRabbitTemplateProducer.transmitContext(rabbitTemplateList);

    }
}
