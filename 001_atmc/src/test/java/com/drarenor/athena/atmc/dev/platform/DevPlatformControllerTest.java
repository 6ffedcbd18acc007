/*
 * Stores a guide script as JSON in Redis under a fresh guide id and reads it through the
 * experience guide endpoint. The endpoint keeps only the entries matching the pageCode or
 * projectCode asked for, and it answers with an error message when nothing is stored under the id.
 */
package com.drarenor.athena.atmc.dev.platform;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;

/** The experience guide script kept in Redis under its guide id, narrowed to a page, task or project. */
class DevPlatformControllerTest extends AtmcTestBase {

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void theScriptIsNarrowedToThePageAskedAndAMissingScriptIsAnError() {
        String guideId = "guide-" + id();
        // The five-minute expiry lets Redis drop the key after the test.
        redis.opsForValue().set(guideId, "{\"guideScript\":[{\"pageCode\":\"task-card\",\"taskCode\":\"T1\",\"guideMessage\":[{\"guideName\":\"Open\"}]},"
                + "{\"pageCode\":\"project-card\",\"projectCode\":\"P1\"}]}", Duration.ofMinutes(5));
        JsonNode guides = get("/api/atmc/v1/dev/platform/experience/guide?guideId=" + guideId + "&pageCode=task-card", ALICE);
        assertThat(guides).hasSize(1);
        assertThat(guides.path(0).path("guideMessage").path(0).path("guideName").asText()).isEqualTo("Open");
        // Only project P1 exists, so P2 matches nothing and the answer is an empty list, not an
        // error.
        assertThat(get("/api/atmc/v1/dev/platform/experience/guide?guideId=" + guideId + "&projectCode=P2", ALICE)).isEmpty();

        // The none- prefix gives an id that was never set, because the stored id is unique to this
        // run.
        assertThat(call(HttpMethod.GET, "/api/atmc/v1/dev/platform/experience/guide?guideId=none-" + guideId, ALICE, null)
                .path("message").asText()).isEqualTo("the guide script is empty");
    }
}
