/*
 * Covers the customer tenants of the caller's tenant athena_test. insert looks up a tenant by tax
 * number, keeps one tenant_custom row per pair and stores the key in tenant_custom_detail; a
 * repeat adds no second row, and an unknown number yields no record. v2/insert registers a batch
 * with enableStatus N, listed under plans a and b. update replaces the keys only for the owner's
 * caller and fails with status 500 on an empty key list.
 */
package com.drarenor.athena.atmc.multiTenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The customer tenants of the caller's tenant, found by tax number in IAM or given in a batch, with their keys. */
class TenantCustomControllerTest extends AtmcTestBase {

    private static final String CUSTOM = "/api/atmc/v1/tenant/custom";

    @Test
    void aCustomerFoundByTaxNumberIsRegisteredOnceAndCollectsItsKeys() {
        // The key differs on each run, so the detail lookup finds this run's key.
        String key = "K" + id();
        JsonNode custom = post(CUSTOM + "/insert?unifyNumber=91310000DEMO00002&customTenantKey=" + key, ALICE, null);
        assertThat(custom.path("customTenantId").asText()).isEqualTo("athena_demo");
        assertThat(custom.path("customTenantName").asText()).isEqualTo("Athena Demo");
        assertThat(custom.path("customTenantKey").asText()).isEqualTo(key);
        assertThat(jdbc.queryForList("select custom_id from tenant_custom_detail where f_id = ?", String.class, custom.path("id").asLong()))
                .contains(key);
        // A repeated insert with the same key returns no customTenantKey, and the pair still has
        // exactly one row.
        assertThat(post(CUSTOM + "/insert?unifyNumber=91310000DEMO00002&customTenantKey=" + key, ALICE, null).path("customTenantKey")
                .textValue()).isNull();
        assertThat(jdbc.queryForObject("select count(1) from tenant_custom where self_tenant_id = 'athena_test' and custom_tenant_id = "
                + "'athena_demo'", Integer.class)).isEqualTo(1);
        assertThat(get(CUSTOM + "/check?tenantId=athena_demo", ALICE).asBoolean()).isTrue();

        // An unknown tax number yields a response without an id.
        assertThat(post(CUSTOM + "/insert?unifyNumber=NO-SUCH-NUMBER", ALICE, null).path("id").isMissingNode()).isTrue();
    }

    @Test
    void aBatchCustomerStartsWithBothPlansOffAndOnlyItsOwnerReplacesItsKeys() {
        String tenant = "cust-" + id();
        assertThat(post(CUSTOM + "/v2/insert", ALICE, List.of(Map.of("tenantId", tenant, "tenantName", "Customer", "unifyNumber", "U-" + tenant,
                "customIds", "k1,k2", "customType", 2))).asInt()).isEqualTo(1);
        JsonNode row = listed(tenant, "a");
        assertThat(row.path("customIds").asText()).isEqualTo("k1,k2");
        assertThat(row.path("customType").asInt()).isEqualTo(2);
        assertThat(row.path("enableStatus").asText()).isEqualTo("N");
        long id = row.path("id").asLong();

        // The caller from another tenant changes no row, while the owner's update changes one.
        assertThat(post(CUSTOM + "/update", "tok-chen", Map.of("id", id, "customIds", "k9")).asInt()).isZero();
        assertThat(post(CUSTOM + "/update", ALICE, Map.of("id", id, "customIds", "k3")).asInt()).isEqualTo(1);
        assertThat(listed(tenant, "b").path("customIds").asText()).isEqualTo("k3");
        // no keys given
        assertThat(call(HttpMethod.POST, CUSTOM + "/update", ALICE, Map.of("id", id, "customIds", "")).path("status").asInt()).isEqualTo(500);
        assertThat(listed(tenant, "b").path("customIds").asText()).isEqualTo("k3");
    }

    private JsonNode listed(String tenant, String plan) {
        // The row of this tenant is searched in the plan's list, and its plan field must match the
        // requested plan.
        for (JsonNode row : get(CUSTOM + "/list?plan=" + plan, ALICE)) {
            if (tenant.equals(row.path("tenantId").asText())) {
                assertThat(row.path("plan").asText()).isEqualTo(plan);
                return row;
            }
        }
        // Reached only when the tenant is missing from that plan's list.
        throw new AssertionError(tenant + " not listed");
    }
}
