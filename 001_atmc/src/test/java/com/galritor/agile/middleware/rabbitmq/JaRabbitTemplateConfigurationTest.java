/*
 * Starts the application and checks that the RabbitTemplate bean carries one before-publish
 * post-processor, which copies the map context's transmitted entries into each message's headers
 * and keeps the body.
 */
package com.galritor.agile.middleware.rabbitmq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcApplication;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.galritor.agile.framework.core.context.JaMapContextChain;

import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.util.ReflectionTestUtils;

/** JaRabbitTemplateConfiguration, joined through spring.factories: at start the RabbitTemplate gets the context post-processor. */
@ContextConfiguration(classes = AtmcApplication.class)
class JaRabbitTemplateConfigurationTest extends AtmcTestBase {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Test
    @SuppressWarnings("unchecked")
    void templatePutsTheMapContextOnWhatItPublishes() throws Exception {
        // The processors sit in a private field of RabbitTemplate and are read by reflection.
        Collection<MessagePostProcessor> processors = (Collection<MessagePostProcessor>) ReflectionTestUtils.getField(rabbitTemplate, "beforePublishPostProcessors");
        // Exactly one, so any further configuration adding its own processor would fail this.
        assertThat(processors).hasSize(1);
        MessagePostProcessor processor = processors.iterator().next();
        Message message = processor.postProcessMessage(new Message("body".getBytes()));
        // The headers must equal transmit() entry for entry, with nothing else added.
        assertThat(message.getMessageProperties().getHeaders()).isEqualTo(JaMapContextChain.getInstance().transmit());
        assertThat(new String(message.getBody())).isEqualTo("body");
    }
}
