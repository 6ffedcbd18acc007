/*
 * Each call returns a new ConnectionFactory; any setting missing from the property map keeps the
 * client library's own default.
 */
package com.galritor.agile.middleware.rabbitmq.test;

import com.galritor.agile.framework.core.config.JaProperty;
import com.rabbitmq.client.ConnectionFactory;

/**
 * Connection factory for the test producers, pointed by the spring.rabbitmq.* settings.
 */
public class TestConnectionFactory {

    private TestConnectionFactory() {
    }

    public static ConnectionFactory get() {
        ConnectionFactory factory = new ConnectionFactory();
        // The factory's current getter supplies the fallback, so an unset key leaves that field
        // unchanged.
        factory.setHost(JaProperty.get("spring.rabbitmq.host", factory.getHost()));
        factory.setPort(JaProperty.getInteger("spring.rabbitmq.port", factory.getPort()));
        factory.setUsername(JaProperty.get("spring.rabbitmq.username", factory.getUsername()));
        factory.setPassword(JaProperty.get("spring.rabbitmq.password", factory.getPassword()));
        return factory;
    }
}
