/*
 * Tests the DevOps monitor and the API-error message. The summary and the app list count
 * devops_log rows of the caller's tenant by type, and calls without a user find nothing.
 * sendApiErrorInfoMq publishes to the atmc exchange under key devops.api.error; the test binds a
 * queue of its own to that key and reads the message back.
 */
package com.drarenor.athena.atmc.devops;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** The DevOps monitor (summary and app list of the tenant's process runs) and the API-error message to the platform. */
class DevopsControllerTest extends AtmcTestBase {

    @Autowired
    private AmqpAdmin amqp;

    @Autowired
    private RabbitTemplate rabbit;

    @Test
    void theSummaryAndTheAppListCountTheTenantsRunsByType() {
        // Other tests and runs leave rows behind, so the total is read first and only the increase
        // is asserted.
        long all = get("/api/atmc/v1/devops/summary", ALICE).path("all").asLong();
        String app = "app-" + id();
        tenantRow("athena_test", "devops_log", "app_code", app, "type", "blocked", "is_error", 1, "create_date", "2024-01-01");
        tenantRow("athena_test", "devops_log", "app_code", app, "type", "normal", "is_error", 0, "create_date", "2024-01-02");
        tenantRow("athena_test", "devops_log", "app_code", app, "type", "normal", "is_error", 0, "create_date", "2024-01-03");
        // This row belongs to athena_demo and must not count: all grows by 3, not 4, and
        // blockedCount stays 1.
        tenantRow("athena_demo", "devops_log", "app_code", app, "type", "blocked", "is_error", 1, "create_date", "2024-01-04");

        JsonNode summary = get("/api/atmc/v1/devops/summary", ALICE);
        JsonNode apps = call(HttpMethod.POST, "/api/atmc/v1/devops/applist", ALICE, Map.of("type", "blocked", "appCode", app));

        assertThat(summary.path("all").asLong()).isEqualTo(all + 3);
        // The summary holds a count per app and type. The app's two normal rows give count 2.
        assertThat(summary.toString()).contains("{\"appCode\":\"" + app + "\",\"type\":\"normal\",\"count\":2}");
        assertThat(apps).hasSize(1);
        assertThat(apps.get(0).path("blockedCount").asLong()).isEqualTo(1);
        assertThat(apps.get(0).path("normalCount").asLong()).isEqualTo(2);
        assertThat(apps.get(0).path("isError").asBoolean()).isFalse();
    }

    @Test
    void withoutAUserNothingIsFound() {
        // With no token the summary has no items and the app list is empty.
        assertThat(get("/api/atmc/v1/devops/summary", null).path("items")).isEmpty();
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/devops/applist", null, Map.of("type", "all"))).isEmpty();
    }

    @Test
    void anApiErrorIsPublishedToTheDevopsPlatform() throws Exception {
        // A non-durable, non-exclusive, auto-delete queue with a fresh name, so each run reads
        // only its own message.
        Queue queue = new Queue("test.devops.api.error." + id(), false, false, true);
        amqp.declareQueue(queue);
        amqp.declareBinding(BindingBuilder.bind(queue).to(new TopicExchange("atmc")).with("devops.api.error"));
        long workItem = id();

        post("/api/atmc/v1/devops/sendApiErrorInfoMq", ALICE, Map.of("tenantId", "athena_test", "workItemId", workItem, "apiName", "esp.order"));

        // receive waits up to 5000 ms for the message.
        Message message = rabbit.receive(queue.getName(), 5000);
        JsonNode body = new ObjectMapper().readTree(message.getBody());
        assertThat(body.path("workItemId").asLong()).isEqualTo(workItem);
        assertThat(body.path("apiName").asText()).isEqualTo("esp.order");
    }
}
