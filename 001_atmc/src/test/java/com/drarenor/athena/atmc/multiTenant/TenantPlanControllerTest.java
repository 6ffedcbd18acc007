/*
 * Drives the tenant plan endpoints over HTTP as the test base's signed-in users and checks both
 * the JSON answers and the rows left in the database. The first test seeds empower rows for two
 * tenants and asks for an activity plan, expecting a card aimed at the contact's user in the
 * customer tenant. It then finds the tenant_custom link row for that pair and checks the
 * tenant_plan rows hung on it; other requests fall back to e-mail. The second test switches a plan
 * row's status, reads it back, and probes the app and performer lookups.
 */
package com.drarenor.athena.atmc.multiTenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** How an activity is handed to a customer tenant (authorised in DAP once), the plan rows, the apps of a task, a performer. */
class TenantPlanControllerTest extends AtmcTestBase {

    private static final String PLAN = "/api/atmc/v1/tenant/plan";

    @Test
    void aCustomerThatGrantedAPlanGetsACardForTheContactAndTheAuthorisedPlansAreKept() {
        // Seeds an empower row with plan a for the caller's tenant and one for the customer tenant
        // before the plan is asked for.
        tenantRow("athena_test", "tenant_plan_empower", "empower_plan", "a");
        tenantRow("athena_demo", "tenant_plan_empower", "empower_plan", "a");
        JsonNode plan = post(PLAN + "/getActivityPlan", ALICE, Map.of("unifyNumber", "91310000DEMO00002", "tmTaskId", "PD_PURCHASE",
                "tmActivityId", "TD_APPROVE", "contacts", "chen@athena.demo"));
        assertThat(plan.path("plan").asText()).isEqualTo("card");
        assertThat(plan.path("actualPerformId").asText()).isEqualTo("u_chen");
        assertThat(plan.path("customTenantId").asText()).isEqualTo("athena_demo");
        // The link row is found by the pair of self and customer tenant, so its id can scope the
        // plan-row check below.
        String customId = jdbc.queryForObject("select id from tenant_custom where self_tenant_id = 'athena_test' and custom_tenant_id = 'athena_demo'",
                String.class);
        // concat glues plan and enable_status together, so "aY" and "bY" mean plans a and b are
        // both stored enabled for this link, and no other row exists for it.
        assertThat(jdbc.queryForList("select concat(plan, enable_status) from tenant_plan where tenant_custom_id = ?", String.class, customId))
                .containsExactlyInAnyOrder("aY", "bY");

        // a customer IAM doesn't know, and a tenant that granted no plan: e-mail
        JsonNode unknown = post(PLAN + "/getActivityPlan", ALICE, Map.of("unifyNumber", "NO-SUCH-NUMBER", "tmTaskId", "PD_PURCHASE"));
        // A unify number the customer lookup does not know yields the e-mail plan and no customer
        // tenant.
        assertThat(unknown.path("plan").asText()).isEqualTo("email");
        assertThat(unknown.path("customTenantId").asText()).isEmpty();
        // The known number sent alone under the tok-pat token also gets the e-mail plan.
        assertThat(post(PLAN + "/getActivityPlan", "tok-pat", Map.of("unifyNumber", "91310000DEMO00002")).path("plan").asText()).isEqualTo("email");
    }

    @Test
    void planRowsAreFoundAndSwitchedAndTheTasksAppAndTheContactsUserAreKnown() {
        String name = "x" + id();
        // The row starts disabled with N; the lookup by this name below expects exactly one row.
        long id = tenantRow("athena_test", "tenant_plan", "plan", name, "enable_status", "N");
        // Enabling the caller's own tenant row answers 1.
        assertThat(get(PLAN + "/updateStatus?id=" + id + "&enableStatus=Y", ALICE).asInt()).isEqualTo(1);
        JsonNode found = get(PLAN + "/findByTenantAndPlan?plan=" + name, ALICE);
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("enableStatus").asText()).isEqualTo("Y");
        // Without enableStatus the endpoint answers -1.
        assertThat(get(PLAN + "/updateStatus?id=" + id, ALICE).asInt()).isEqualTo(-1);
        // A row of tenant athena_demo with the same plan name is not switched by ALICE: the answer
        // is 0 and the stored status stays N.
        long other = tenantRow("athena_demo", "tenant_plan", "plan", name, "enable_status", "N");
        assertThat(get(PLAN + "/updateStatus?id=" + other + "&enableStatus=Y", ALICE).asInt()).isZero();
        assertThat(jdbc.queryForObject("select enable_status from tenant_plan where id = ?", String.class, other)).isEqualTo("N");

        assertThat(get(PLAN + "/getAppInfos?tmTaskId=PD_PURCHASE", ALICE).path(0).path("appCode").asText()).isEqualTo("APP_SCM");
        // The contact's address in athena_demo resolves to u_chen, the same performer the card
        // plan returned.
        assertThat(get(PLAN + "/getActualPerformId?tenantId=athena_demo&emailAddress=chen@athena.demo", ALICE).asText()).isEqualTo("u_chen");
    }
}
