package com.drarenor.athena.atmc.enentbus;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/** J97: the process messages of the flow engine post TaskEvents, published to topic.task.smart. */
class ProcessEventChainsTest extends AtmcTestBase {

    @Autowired
    private AmqpAdmin amqp;

    @Autowired
    private RabbitTemplate rabbit;

    @Test
    void aNewProcessIsPublishedAsATaskOnTheSmartQueue() throws Exception {
        Queue queue = QueueBuilder.nonDurable("test.task.smart." + id()).expires(60_000).build();
        amqp.declareQueue(queue);
        amqp.declareBinding(BindingBuilder.bind(queue).to(new TopicExchange("atmc")).with("topic.task.smart"));
        String serial = "SN-J97-" + id();

        post("/api/atmc/v1/process/changed", ALICE, Map.of("message", List.of(Map.of("processSerialNumber", serial,
                "projectCode", "PD_PURCHASE", "name", "Purchase", "state", 1, "personInCharge", "u_alice"))));

        long taskId = jdbc.queryForObject("select id from task where process_serial_number = ?", Long.class, serial);
        JsonNode published = null;
        for (int i = 0; i < 100 && published == null; i++) {
            Message message = rabbit.receive(queue.getName(), 100);
            JsonNode body = message == null ? null : new ObjectMapper().readTree(message.getBody());
            published = body != null && body.path("messageData").path("subTaskId").asText().equals(String.valueOf(taskId)) ? body : null;
        }
        assertThat(published).isNotNull();
        System.out.println("PUBLISHED " + published);
        assertThat(published.path("operatorType").asText()).isEqualTo("ADD");
        assertThat(published.path("messageData").path("type").asText()).isEqualTo("task");
        assertThat(published.path("messageData").path("processSerialNumber").asText()).isEqualTo(serial);
    }
}
