/*
 * Posts an agent setting for employee E02 to the clear endpoint and then the change endpoint, and
 * reads the PROXY_REMIND messages recorded from calls to v1/message. Only the change produces
 * messages: one to the agent u_bob with importance 1 and one to u_alice with importance 0, each
 * giving the period as month and day.
 */
package com.drarenor.athena.atmc.message;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A new agent setting tells the agent (found by employee id) and the delegating user; clearing one tells nobody. */
class AgentMessageControllerTest extends AtmcTestBase {

    @Test
    void theAgentAndTheDelegatorAreToldOfTheAgencyPeriod() throws Exception {
        Map<String, String> setting = Map.of("agentId", "E02", "agentBeginDate", "2026-03-05 08:00:00", "agentEndDate", "2026-03-09 18:00:00");
        try (HostCalls calls = new HostCalls()) {
            // The clear comes first, so the exact count of two also shows that clearing sent
            // nothing.
            post("/api/atmc/v1/message/agent/clear", ALICE, setting);
            post("/api/atmc/v1/message/agent/change", ALICE, setting);
            await(() -> proxyMessages(calls).size() == 2);
            // The pause after the wait gives any extra message time to arrive, so that hasSize(2)
            // can rule out a third.
            Thread.sleep(300);
            List<JsonNode> messages = proxyMessages(calls);
            assertThat(messages).hasSize(2);
            // both texts are in Alice's language, zh_CN
            assertThat(messages.get(0).path("userId").asText()).isEqualTo("u_bob");
            assertThat(messages.get(0).path("importance").asInt()).isEqualTo(1);
            assertThat(messages.get(0).path("content").path("msg").asText()).isEqualTo("03.05 至 03.09 期间，您将代理 Alice 的工作");
            assertThat(messages.get(1).path("userId").asText()).isEqualTo("u_alice");
            assertThat(messages.get(1).path("importance").asInt()).isZero();
            assertThat(messages.get(1).path("content").path("msg").asText()).isEqualTo("Bob 将在 03.05-03.09 期间代理您的工作");
        }
    }

    private static List<JsonNode> proxyMessages(HostCalls calls) {
        // Matches on the category and the period text, so messages from other tests are ignored.
        return calls.to("v1/message").stream().filter(m -> m.path("subTypeCategory").asText().equals("PROXY_REMIND")
                && m.path("content").path("msg").asText().contains("03.05")).collect(Collectors.toList());
    }
}
