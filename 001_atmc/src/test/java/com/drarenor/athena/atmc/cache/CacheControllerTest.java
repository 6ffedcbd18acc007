/*
 * Checks that an entry added through /cache/add lands under the bare key, and that the reset
 * removes keys under the atmc:cache: prefix while the bare key survives.
 */
package com.drarenor.athena.atmc.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;

/** An entry cached under its own key, and the reset of the program's cache and of Aglie's and ATDM's. */
class CacheControllerTest extends AtmcTestBase {

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void theResetClearsTheProgramsCacheAndTheHostsButNotOtherKeys() {
        String key = "j72-" + id();
        // Seeded straight into Redis so that the reset has a prefixed key of this run to remove.
        redis.opsForValue().set("atmc:cache:" + key, "cached");
        post("/api/atmc/v1/cache/add", ALICE, Map.of("key", key, "val", "kept"));
        assertThat(redis.opsForValue().get(key)).isEqualTo("kept");

        try (HostCalls calls = new HostCalls()) {
            assertThat(call(HttpMethod.GET, "/api/atmc/v1/cache/reset?size=50", ALICE, null).path("status").asInt()).isEqualTo(200);
            // Exactly two clear requests to the hosts go out during the reset.
            assertThat(calls.to("/cache/clear")).hasSize(2);
        }
        assertThat(redis.hasKey("atmc:cache:" + key)).isFalse();
        assertThat(redis.opsForValue().get(key)).isEqualTo("kept");
        // The bare key survives the reset, so the test removes it itself.
        redis.delete(key);
    }
}
