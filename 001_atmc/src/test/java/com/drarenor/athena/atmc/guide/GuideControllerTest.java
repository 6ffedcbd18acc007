/*
 * Checks that the first guide lookup for a user creates a guide, and that setting the mantle flag
 * persists.
 */
package com.drarenor.athena.atmc.guide;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The guide of a user, made on first sight, and its mantle flag. */
class GuideControllerTest extends AtmcTestBase {

    @Test
    void theGuideIsMadeOnFirstSightAndKeepsTheMantleFlag() {
        JsonNode guide = get("/api/atmc/v1/guide/info", "tok-dave");
        assertThat(guide.path("userId").asText()).isEqualTo("u_dave");
        // The token is masked in the response.
        assertThat(guide.path("userToken").asText()).isEqualTo("*********");
        assertThat(get("/api/atmc/v1/guide/setMantle?flag=1", "tok-dave").asInt()).isEqualTo(1);
        assertThat(get("/api/atmc/v1/guide/info", "tok-dave").path("needMantle").asInt()).isEqualTo(1);
        // The stored column is empty, so the masked text comes from the response mapping, not from
        // the row.
        assertThat(jdbc.queryForList("select user_token from user_guide_info where user_id = 'u_dave'", String.class)).containsExactly("");
    }
}
