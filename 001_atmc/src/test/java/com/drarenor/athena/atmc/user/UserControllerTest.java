package com.drarenor.athena.atmc.user;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** J63: department directors (EOC) and the users eligible for an app (EOC users authorised in CAC). */
class UserControllerTest extends AtmcTestBase {

    private JsonNode call(String token, HttpMethod method, String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return rest.exchange(url, method, new HttpEntity<>(body, headers), JsonNode.class).getBody().path("response");
    }

    @Test
    void directorsAreKnownAndEligibleUsersAreEnabledAuthorisedAndInTheUnit() {
        assertThat(call("tok-bob", HttpMethod.GET, "/api/atmc/v1/user/isDepartDirector", null).asBoolean()).isTrue();
        assertThat(call("tok-dave", HttpMethod.GET, "/api/atmc/v1/user/isDepartDirector", null).asBoolean()).isFalse();

        // SCM is granted to u_alice and u_eve, but u_eve is disabled in EOC
        JsonNode scm = call("tok-alice", HttpMethod.POST, "/api/atmc/v1/user/eligible", Map.of("appCode", "SCM", "eocParams", Map.of()));
        assertThat(scm).hasSize(1);
        assertThat(scm.path(0).path("userId").asText()).isEqualTo("u_alice");
        assertThat(scm.path(0).path("userName").asText()).isEqualTo("Alice");

        JsonNode suzhou = call("tok-alice", HttpMethod.POST, "/api/atmc/v1/user/eligible",
                Map.of("appCode", "Athena", "eocParams", Map.of("eocCompanyId", "C02")));
        assertThat(suzhou).hasSize(1);
        assertThat(suzhou.path(0).path("userId").asText()).isEqualTo("u_dave");
    }
}
