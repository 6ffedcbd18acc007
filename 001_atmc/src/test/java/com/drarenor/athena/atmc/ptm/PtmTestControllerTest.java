/*
 * Exercises the PTM test endpoints along two paths. The first lists project and task cards, sends
 * a reminder for backlog 7401, and then reads the messages recorded by the remote host at
 * RemoteHosts.PORT to find the one whose context links that backlog. The second posts a CLOSE
 * message for a work item through the test send endpoint and waits until the backlog row of that
 * work item is marked closed.
 */
package com.drarenor.athena.atmc.ptm;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** The PTM test tools: the cards of the test users, and a DingDing reminder of a backlog to its performer. */
class PtmTestControllerTest extends AtmcTestBase {

    @Test
    void theCardListsAreTheTestUsersAndTheReminderLinksTheBacklog() {
        JsonNode projectCards = call(HttpMethod.GET, "/api/test1/ptm/projectCard/list", ALICE, null);
        JsonNode taskCards = call(HttpMethod.GET, "/api/test1/ptm/taskCard/list", ALICE, null);
        // containsOnly on its own also passes on an empty list, so isNotEmpty makes sure that at
        // least one card came back.
        assertThat(projectCards.findValuesAsText("personInCharge")).containsOnly("emp001").isNotEmpty();
        assertThat(taskCards.findValuesAsText("id")).contains("7404");

        // The reminder endpoint answers with the plain text OK, so the body is read as a String,
        // not as JSON.
        assertThat(rest.exchange("/api/test1/ptm/dingding/task/7401", HttpMethod.GET, entity(ALICE), String.class).getBody()).isEqualTo("OK");

        JsonNode got = rest.exchange("http://127.0.0.1:" + RemoteHosts.PORT + "/xiaohui/api/xiaohui/v1/messages?targetUserId=u_bob",
                HttpMethod.GET, entity(ALICE), JsonNode.class).getBody();
        // Of u_bob's recorded messages, exactly one may have a context uri ending in taskId 7401
        // and the athena_test tenant; singleElement fails if the reminder was recorded twice or
        // not at all.
        assertThat(StreamSupport.stream(got.spliterator(), false).map(message -> message.path("context"))
                .filter(context -> context.path("uri").asText().endsWith("/mobile/v1/sso/dingding?taskId=7401&targetTenantId=athena_test")))
                .singleElement().satisfies(context -> assertThat(context.path("title").asText()).contains("审核采购单"));
    }

    @Test
    void aMessageSentToThePtmQueueIsHandledByItsListener() throws Exception {
        long workItem = id();
        long backlog = id();
        // The backlog is tied to the work item through work_item_id, which is the id the CLOSE
        // message carries in data.id.
        insert("ptm_backlog", "backlog_id", backlog, "tenant_id", "t_i14_ptm", "work_item_id", workItem);
        String message = "{\"type\":\"workItem\",\"operation\":\"CLOSE\",\"token\":\"" + ALICE + "\",\"data\":{\"id\":" + workItem + "}}";

        JsonNode echo = call(HttpMethod.POST, "/api/test1/ptm/mq/send", ALICE, message);

        // The send endpoint echoes the message back, so data.id must be the same work item id.
        assertThat(echo.path("data").path("id").asLong()).isEqualTo(workItem);
        // The closed flag is checked through await, not read once right after the send.
        await(() -> jdbc.queryForObject("select closed from ptm_backlog where backlog_id = ?", Boolean.class, backlog));
    }

    /**
     * Builds a request that carries only the token header, for exchange calls that send no body.
     */
    private static HttpEntity<Void> entity(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return new HttpEntity<>(headers);
    }
}
