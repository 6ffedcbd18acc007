/*
 * Reads tenant info, the test-tenant flag and a virtual token through the tenant endpoints, whose
 * answers come from IAM.
 */
package com.drarenor.athena.atmc.tenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** Tenant info, the test-tenant check and a tenant's virtual token, answered by IAM. */
class TenantControllerTest extends AtmcTestBase {

    @Test
    void tenantsAreFoundByTextAndTaxNumberAndOnlyTheTestTenantIsOne() {
        // The text DEMO matches exactly one tenant, sid 10002.
        JsonNode found = get("/api/atmc/v1/tenant/query?content=DEMO", ALICE);
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("tenantSid").asLong()).isEqualTo(10002L);
        // Text and tax number together pick out athena_test.
        assertThat(get("/api/atmc/v1/tenant/query?content=athena&taxNo=91310000TEST00001", ALICE).path(0).path("tenantId").asText())
                .isEqualTo("athena_test");

        assertThat(get("/api/atmc/v1/tenant/isTest", ALICE).asBoolean()).isTrue();
        // Only u_alice's tenant is a test tenant; tok-chen's is not.
        assertThat(get("/api/atmc/v1/tenant/isTest", "tok-chen").asBoolean()).isFalse();

        // Gives the virtual token of the tenant named in the query, not of the caller's tenant.
        assertThat(get("/api/atmc/v1/tenant/queryVirtualToken?tenantId=athena_demo", ALICE).asText()).isEqualTo("tok-virtual-demo");
    }
}
