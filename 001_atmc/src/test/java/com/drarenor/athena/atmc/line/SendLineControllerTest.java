/*
 * Posts to reSendLineMessage as ALICE and reads the recorded calls to /message/url. A tenant and
 * period with open LINE backlogs yield code 001 and a message to the performer with a link to the
 * task; a tenant with none yields code 000, a fixed message and no call for that tenant.
 */
package com.drarenor.athena.atmc.line;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The open LINE backlogs of a tenant and period are sent again to their performers, with a link to each. */
class SendLineControllerTest extends AtmcTestBase {

    @Test
    void theLineBacklogsOfThePeriodAreSentAgain() throws Exception {
        try (HostCalls calls = new HostCalls()) {
            JsonNode sent = post("/api/atmc/v1/line/reSendLineMessage", ALICE, Map.of("tenantId", "athena_test",
                    "startTime", "2024-05-01T00:00:00", "endTime", "2024-05-31T00:00:00"));
            assertThat(sent.path("code").asText()).isEqualTo("001");
            // Only the message linking task 7401 is kept, since other backlogs of the period may
            // be sent too.
            List<JsonNode> lines = calls.to("/message/url").stream().filter(m -> m.toString().contains("line?taskId=7401"))
                    .collect(Collectors.toList());
            assertThat(lines).hasSize(1);
            assertThat(lines.get(0).path("targetUserId").asText()).isEqualTo("u_bob");
            JsonNode context = lines.get(0).path("context");
            assertThat(context.path("title").asText()).isEqualTo("待办通知：审核采购单");
            assertThat(context.path("text").asText()).isEqualTo("租户 athena_test 的用户 u_bob，您有新的待办：审核采购单");
            // The link carries the task id, the caller's token as proxyToken and the target
            // tenant.
            assertThat(context.path("uri").asText()).endsWith("/mobile/v1/sso/line?taskId=7401&proxyToken=tok-alice&targetTenantId=athena_test");

            // This request gives only tenantId, with no period.
            JsonNode none = post("/api/atmc/v1/line/reSendLineMessage", ALICE, Map.of("tenantId", "athena_demo"));
            assertThat(none.path("code").asText()).isEqualTo("000");
            assertThat(none.path("msg").asText()).isEqualTo("没有需要重新发送的待办");
            // The whole record must not mention athena_demo, which shows nothing was sent for that
            // tenant.
            assertThat(calls.to("/message/url").toString()).doesNotContain("athena_demo");
        }
    }
}
