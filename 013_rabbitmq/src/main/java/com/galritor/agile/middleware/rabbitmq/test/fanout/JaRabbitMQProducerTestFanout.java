/*
 * Publishes one UTF-8 text message to a fanout exchange, opening and closing a new connection and
 * channel on every call. The exchange is declared first, so it is created if missing, and the
 * empty routing key is ignored by fanout delivery. main sends a fixed sample string.
 */
package com.galritor.agile.middleware.rabbitmq.test.fanout;

import com.galritor.agile.middleware.rabbitmq.test.TestConnectionFactory;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import lombok.SneakyThrows;

import java.nio.charset.StandardCharsets;

public class JaRabbitMQProducerTestFanout {

    /**
     * 交换机名称
     */
    public static final String ExchangeName = "exchange_fanout_test";

    /**
     * 路由key
     */
    private static final String ROUTING_KEY = "athena.ptm.message.atmc.test";

    /**
     * 队列名
     */
    private static final String QUEUE_NAME = "athena.ptm.message.atmc.test";

    /**
     * Lets the checked exceptions from connecting, declaring and publishing escape without a
     * throws clause.
     */
    @SneakyThrows
    public static void send(String msg) {
        // 创建连接工厂
        ConnectionFactory factory = TestConnectionFactory.get();

        // 创建连接和频道
        try (Connection connection = factory.newConnection();
             Channel channel = connection.createChannel()) {

            // 声明交换机(不指定路由key，故不用重复声明队列)
            channel.exchangeDeclare(ExchangeName, BuiltinExchangeType.FANOUT);

            // 发送消息到交换机
            channel.basicPublish(ExchangeName, "", null, msg.getBytes(StandardCharsets.UTF_8));
            // Printed once basicPublish returns, which does not show the broker delivered it,
            // since no publisher confirms are enabled.
            System.out.println("Sent message: " + msg);

        }
    }

    public static void main(String[] args) {
        String msg = "test fanout";
        send(msg);
    }
}
