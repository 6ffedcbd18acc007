package com.drarenor.athena.atmc.user;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Department directors (EOC) and the users eligible for an app (EOC users authorised in CAC). */
class UserControllerTest extends AtmcTestBase {

    @Test
    void directorsAreKnownAndEligibleUsersAreEnabledAuthorisedAndInTheUnit() {
        assertThat(get("/api/atmc/v1/user/isDepartDirector", BOB).asBoolean()).isTrue();
        assertThat(get("/api/atmc/v1/user/isDepartDirector", "tok-dave").asBoolean()).isFalse();

        // SCM is granted to u_alice and u_eve, but u_eve is disabled in EOC
        JsonNode scm = post("/api/atmc/v1/user/eligible", ALICE, Map.of("appCode", "SCM", "eocParams", Map.of()));
        assertThat(scm).hasSize(1);
        assertThat(scm.path(0).path("userId").asText()).isEqualTo("u_alice");
        assertThat(scm.path(0).path("userName").asText()).isEqualTo("Alice");

        JsonNode suzhou = post("/api/atmc/v1/user/eligible", ALICE,
                Map.of("appCode", "Athena", "eocParams", Map.of("eocCompanyId", "C02")));
        assertThat(suzhou).hasSize(1);
        assertThat(suzhou.path(0).path("userId").asText()).isEqualTo("u_dave");
    }
}
