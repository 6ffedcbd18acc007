/*
 * Checks that an event log added under one token is found by a search from another user of the
 * same tenant, but not from a user of a different tenant.
 */
package com.drarenor.athena.atmc.eventlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Event logs added and searched in DAP, each tenant its own. */
class EventLogControllerTest extends AtmcTestBase {

    @Test
    void anAddedLogIsFoundInItsTenantOnly() {
        // The body names athena_demo as tenant, yet the log turns up under athena_test, so the
        // stored tenant comes from the token, not the body.
        call(HttpMethod.POST, "/api/atmc/v1/eventlog", BOB, Map.of("key", "j57-order-1", "level", "info", "tenantId", "athena_demo",
                "eventContent", "order 1 reminded"));

        // The upper-case partial key still finds "j57-order-1", so the search matches part of the
        // key and ignores case.
        JsonNode found = call(HttpMethod.POST, "/api/atmc/v1/eventlog/search", ALICE, Map.of("param", "J57-ORDER"));
        assertThat(found.path("total").asInt()).isEqualTo(1);
        // No source was sent, so the stored source is a default value.
        assertThat(found.path("list").path(0).path("source").asText()).isEqualTo("系统");
        assertThat(found.path("list").path(0).path("tenantId").asText()).isEqualTo("athena_test");
        // tok-chen belongs to another tenant and sees nothing.
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/eventlog/search", "tok-chen", Map.of("param", "j57-order")).path("total").asInt()).isZero();
    }
}
