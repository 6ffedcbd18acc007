/*
 * Declares a durable, non-auto-delete topic exchange "atmc" and a queue "topic.task.smart" bound
 * to it with the queue name as routing key, so messages published to "atmc" with that key reach
 * the queue. The test queue name and the app-expire exchange and queue names are public constants
 * only; no bean here declares them.
 */
package com.drarenor.athena.atmc.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RabbitConfig {
    private static final Logger logger = LoggerFactory.getLogger(RabbitConfig.class);

    public static final String atmcExchangeName = "atmc";
    public final static String taskQueueName = "topic.task.smart";
    public final static String taskQueueNameTest = "topic.task.smart.test";

    public static final String APP_EXPIRE_CHANGE_EXCHANGE = "appExpireChange";

    public static final String ATMC_APP_EXPIRE_CHANGE_QUEUE = "ATMC_appExpireChangeQueue";

    @Bean
    public Queue taskQueue() {
        // Queue(name) creates a durable queue.
        return new Queue(taskQueueName);
    }

    @Bean
    TopicExchange exchange() {
        return new TopicExchange(atmcExchangeName, true, false);
    }

    @Bean
    Binding bindingExchangeMessageWithTask() {
        // Inside a @Configuration class, the calls to taskQueue() and exchange() return the same
        // singleton beans through Spring's proxy, not new instances.
        return BindingBuilder.bind(taskQueue()).to(exchange()).with(taskQueueName);
    }

}
