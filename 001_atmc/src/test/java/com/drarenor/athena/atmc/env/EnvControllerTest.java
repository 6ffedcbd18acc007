/*
 * Checks that the environment endpoint reads its settings on each request rather than caching
 * them. The test pushes an override property source, reads it through the endpoint, removes it,
 * and reads the default again. It also checks two fixed text replies.
 */
package com.drarenor.athena.atmc.env;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.HttpMethod;

/** The environment settings, read again on each call; the clear-data hints and the thread test. */
class EnvControllerTest extends AtmcTestBase {

    @Autowired
    private ConfigurableEnvironment environment;

    @Test
    void theSettingsAreReadAgainOnEachCall() {
        // addFirst gives this source precedence over every other source, so the endpoint sees 7
        // instead of the configured value.
        environment.getPropertySources().addFirst(new MapPropertySource("i14", Map.of("athena.env.bpmMqRetryCount", "7")));
        try {
            JsonNode env = call(HttpMethod.GET, "/api/env", null, null);
            assertThat(env.path("bpmMqRetryCount").asInt()).isEqualTo(7);
            assertThat(env.path("ptmUri").asText()).isEqualTo("http://127.0.0.1:" + RemoteHosts.PORT + "/ptm");
        } finally {
            // Removed in finally so the override cannot leak into other tests sharing the context.
            environment.getPropertySources().remove("i14");
        }
        // With the override gone the same call returns 3; if the endpoint cached values it would
        // still report 7.
        assertThat(call(HttpMethod.GET, "/api/env", null, null).path("bpmMqRetryCount").asInt()).isEqualTo(3);
        // The clear-data path returns a fixed hint text and no clearing result, even with a valid
        // token.
        assertThat(rest.getForObject("/api/env/api/clearalldata/athena_test?token=" + ALICE, String.class)).isEqualTo("请使用athena菜单中的清理功能。");
        assertThat(rest.getForObject("/api/env/test/mongo", String.class)).isEqualTo("OK");
    }
}
