/*
 * Publishes through the two RabbitMQ producers against a broker on this machine and reads each
 * message back. For each case, receive declares the exchange, binds a fresh server-named queue to
 * it and only then runs the send, so the message has a queue to land in. The BeforeAll step points
 * the framework's connection properties at the local broker with the guest account.
 */
package com.galritor.agile.middleware.rabbitmq;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.middleware.rabbitmq.producer.JaRabbitMQProducer;
import com.galritor.agile.middleware.rabbitmq.test.TestConnectionFactory;
import com.galritor.agile.middleware.rabbitmq.test.fanout.JaRabbitMQProducerTestFanout;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The two RabbitMQ producers, on the local broker; a queue of the test's own is bound to each exchange. */
class JaRabbitMQProducerTest {

    @BeforeAll
    static void pointAtThisMachine() {
        JaProperty.put("spring.rabbitmq.host", "127.0.0.1");
        JaProperty.put("spring.rabbitmq.username", "guest");
        JaProperty.put("spring.rabbitmq.password", "guest");
    }

    /**
     * Returns the body of the first message in the queue, polling up to 50 times 100 ms apart,
     * about five seconds in all.
     */
    private static String receive(String exchange, BuiltinExchangeType type, String key, Runnable send) throws Exception {
        try (Connection connection = TestConnectionFactory.get().newConnection(); Channel channel = connection.createChannel()) {
            // The third argument makes the topic exchange durable and the fanout one not; a
            // redeclare must match how the producer declared it, or the broker closes the channel.
            channel.exchangeDeclare(exchange, type, type == BuiltinExchangeType.TOPIC);
            // queueDeclare() with no arguments makes a server-named, exclusive, auto-delete queue
            // that goes away with the connection.
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, exchange, key);
            send.run();
            GetResponse response = null;
            // With autoAck true, basicGet removes the message from the queue as it reads it.
            for (int i = 0; i < 50 && null == response; i++, Thread.sleep(100)) {
                response = channel.basicGet(queue, true);
            }
            return new String(response.getBody(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void topicProducerPublishesWithItsRoutingKey() throws Exception {
        assertThat(receive("athena.ptm.message", BuiltinExchangeType.TOPIC, "athena.ptm.message.atmc", () -> {
            try {
                new JaRabbitMQProducer().sendMessage("ja-test topic");
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so the send's exception is wrapped.
                throw new IllegalStateException(e);
            }
        })).isEqualTo("ja-test topic");
    }

    @Test
    void fanoutProducerReachesEveryBoundQueue() throws Exception {
        // A fanout exchange ignores the routing key, so the queue binds with an empty one.
        assertThat(receive(JaRabbitMQProducerTestFanout.ExchangeName, BuiltinExchangeType.FANOUT, "",
                () -> JaRabbitMQProducerTestFanout.send("ja-test fanout"))).isEqualTo("ja-test fanout");
    }
}
