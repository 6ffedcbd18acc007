/*
 * Checks the empowerment red sign per tenant: showRedSign is true until some user of the tenant
 * calls insert, which writes a tenant_click_empower row, and then false for that tenant only.
 * tok-pat acts as u_pat of athena_purge, while tok-chen's tenant still sees the sign afterwards.
 */
package com.drarenor.athena.atmc.multiTenant;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import org.junit.jupiter.api.Test;

/** The red sign of the empowerment page shows until somebody of the tenant clicked it. */
class TenantClickEmpowerControllerTest extends AtmcTestBase {

    private static final String CLICK = "/api/atmc/v1/tenant/click/empower";

    @Test
    void aClickHidesTheSignForTheWholeTenantOnly() {
        assertThat(post(CLICK + "/showRedSign", "tok-chen", null).asBoolean()).isTrue();
        assertThat(post(CLICK + "/insert", "tok-pat", null).asInt()).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(1) from tenant_click_empower where tenant_id = 'athena_purge' and user_id = 'u_pat'",
                Integer.class)).isPositive();
        assertThat(post(CLICK + "/showRedSign", "tok-pat", null).asBoolean()).isFalse();
        // The click of u_pat does not hide the sign for the user of tok-chen's tenant.
        assertThat(post(CLICK + "/showRedSign", "tok-chen", null).asBoolean()).isTrue();
    }
}
