/*
 * Asks the share endpoint for a sharing code and reads the Redis value stored under it. The code
 * is then resolved back to a task, both for another user and for the owner passing their own task
 * id. The last test checks that an unknown code or task type, and a task id that is not a number,
 * are refused.
 */
package com.drarenor.athena.atmc.share;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;

/** A sharing code for a task card, kept in Redis under the tenant's virtual user, and its resolution. */
class ShareControllerTest extends AtmcTestBase {

    private static final String S = "/api/atmc/v1/share";

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void aSharedCodeResolvesToTheTaskForAnotherUserAndTheOwnTaskNeedsNone() {
        // The code is 15 letters or digits; its Redis value carries the tenant's virtual-user
        // proxy token and the task type in upper case.
        String code = get(S + "/code?taskType=task&taskId=7401", ALICE).asText();
        assertThat(code).matches("[0-9a-zA-Z]{15}");
        assertThat(redis.opsForValue().get("atmc:athena:sharingCode:" + code)).contains("\"proxyToken\":\"tok-virtual-test\"", "\"taskType\":\"TASK\"");

        JsonNode shared = get(S + "/task?sharingCode=" + code, BOB);
        assertThat(shared.path("taskId").asLong()).isEqualTo(7401);
        assertThat(shared.path("proxyTenantId").asText()).isEqualTo("athena_test");
        assertThat(shared.path("isShared").asBoolean()).isTrue();

        // When the caller passes their own taskId and type, the unknown code is not needed and
        // isShared is false.
        JsonNode own = get(S + "/task?sharingCode=unused&taskId=7402&type=task", ALICE);
        assertThat(own.path("isShared").asBoolean()).isFalse();
        assertThat(own.path("taskId").asLong()).isEqualTo(7402);
        // A known code takes precedence: u_bob gets task 7401 even when 7402 is also passed.
        assertThat(get(S + "/task?sharingCode=" + code + "&taskId=7402&type=task", BOB).path("taskId").asLong()).isEqualTo(7401);
    }

    @Test
    void anUnknownCodeOrTaskTypeIsRefused() {
        // Failures come back as a status in the JSON body: 500 for an unknown code or task type.
        assertThat(call(HttpMethod.GET, S + "/task?sharingCode=none" + id(), BOB, null).path("status").asInt()).isEqualTo(500);
        assertThat(call(HttpMethod.GET, S + "/code?taskType=report&taskId=7401", ALICE, null).path("status").asInt()).isEqualTo(500);
        // A task id that cannot be read as a number gives 400 instead.
        assertThat(call(HttpMethod.GET, S + "/code?taskType=task&taskId=7401!", ALICE, null).path("status").asInt()).isEqualTo(400);
    }
}
