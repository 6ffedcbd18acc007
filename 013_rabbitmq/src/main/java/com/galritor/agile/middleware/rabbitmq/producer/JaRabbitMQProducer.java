/*
 * Publishes a text message to RabbitMQ. Each call to sendMessage opens its own connection and
 * channel from the configured host and credentials, declares a durable topic exchange, publishes
 * the message's UTF-8 bytes under one fixed routing key, then closes both resources.
 */
package com.galritor.agile.middleware.rabbitmq.producer;

import com.galritor.agile.framework.core.config.JaProperty;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class JaRabbitMQProducer {

    private final static String EXCHANGE_NAME = "athena.ptm.message";

    private final static String ROUTING_KEY = "athena.ptm.message.atmc";

    /**
     * The exchange is declared on every call. Redeclaring an existing exchange with the same type
     * and durability succeeds, so changing either here makes the broker reject the declaration.
     */
    public void sendMessage(String message) throws Exception {
        // 创建连接
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(JaProperty.get("spring.rabbitmq.host", "mq.example")); // RabbitMQ服务器地址
        factory.setUsername(JaProperty.get("spring.rabbitmq.username", "YOUR_USERNAME")); // 用户名
        factory.setPassword(JaProperty.get("spring.rabbitmq.password", "YOUR_PASSWORD")); // 密码

        // 创建连接
        try (Connection connection = factory.newConnection();
             //激活通道
             Channel channel = connection.createChannel()) {

            // 声明exchange
            channel.exchangeDeclare(EXCHANGE_NAME, "topic", true);

            //发布消息
            channel.basicPublish(EXCHANGE_NAME, ROUTING_KEY, null, message.getBytes("UTF-8"));
            System.out.println("Sent message: " + message);

        }


    }


    public static void main(String[] args) {
    }
}
