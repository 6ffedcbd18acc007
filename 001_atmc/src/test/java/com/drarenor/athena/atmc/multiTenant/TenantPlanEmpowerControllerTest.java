/*
 * Grants a plan as BOB, reads the comma-separated list of granted plans as ALICE, then withdraws
 * it, so the list another user reads reflects both grant and withdrawal.
 */
package com.drarenor.athena.atmc.multiTenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import org.junit.jupiter.api.Test;

/** The plans a tenant grants, listed until withdrawn. */
class TenantPlanEmpowerControllerTest extends AtmcTestBase {

    private static final String EMPOWER = "/api/atmc/v1/tenant/plan/empower";

    @Test
    void aGrantedPlanIsListedUntilItIsWithdrawn() {
        String plan = "p" + id();
        assertThat(get(EMPOWER + "/updatePlan?plan=" + plan + "&isAgree=y", BOB).asBoolean()).isTrue();
        assertThat(post(EMPOWER + "/findTenantPlan", ALICE, null).asText().split(",")).contains(plan);
        // Without isAgree the call answers false, and the plan stays listed until isAgree=N is
        // sent.
        assertThat(get(EMPOWER + "/updatePlan?plan=" + plan, BOB).asBoolean()).isFalse();
        assertThat(get(EMPOWER + "/updatePlan?plan=" + plan + "&isAgree=N", BOB).asBoolean()).isTrue();
        assertThat(post(EMPOWER + "/findTenantPlan", ALICE, null).asText().split(",")).doesNotContain(plan);
    }
}
