package com.drarenor.athena.atmc.tenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** J58: tenant info and the test-tenant check, answered by IAM. */
class TenantControllerTest extends AtmcTestBase {

    private JsonNode get(String token, String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody().path("response");
    }

    @Test
    void tenantsAreFoundByTextAndTaxNumberAndOnlyTheTestTenantIsOne() {
        JsonNode found = get("tok-alice", "/api/atmc/v1/tenant/query?content=DEMO");
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("tenantSid").asLong()).isEqualTo(10002L);
        assertThat(get("tok-alice", "/api/atmc/v1/tenant/query?content=athena&taxNo=91310000TEST00001").path(0).path("tenantId").asText())
                .isEqualTo("athena_test");

        assertThat(get("tok-alice", "/api/atmc/v1/tenant/isTest").asBoolean()).isTrue();
        assertThat(get("tok-chen", "/api/atmc/v1/tenant/isTest").asBoolean()).isFalse();
    }
}
