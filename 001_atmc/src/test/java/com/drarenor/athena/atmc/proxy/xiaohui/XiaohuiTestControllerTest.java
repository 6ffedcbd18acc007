/*
 * Checks that the test-send endpoint addresses its message to the performer of a backlog row, then
 * reads the messages recorded by the remote host at RemoteHosts.PORT to confirm that the message
 * arrived with the expected context and line user id.
 */
package com.drarenor.athena.atmc.proxy.xiaohui;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** A test message through Xiaohui to the performer of a backlog. */
class XiaohuiTestControllerTest extends AtmcTestBase {

    @Test
    void theTestMessageGoesToTheBacklogsPerformer() {
        // The backlog row names u_bob as performer, so the send must target u_bob rather than the
        // caller ALICE.
        long backlog = tenantRow("t_i14_xh", "backlog", "performer_id", "u_bob");

        JsonNode sent = get("/test/send/" + backlog, ALICE);

        assertThat(sent.path("targetUserId").asText()).isEqualTo("u_bob");
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", ALICE);
        // The messages are read back from the remote host directly, filtered by targetUserId,
        // carrying ALICE's token in the token header.
        JsonNode got = rest.exchange("http://127.0.0.1:" + RemoteHosts.PORT + "/xiaohui/api/xiaohui/v1/messages?targetUserId=u_bob",
                HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody();
        // findValuesAsText searches the whole tree, so the context text and lineUserId only need
        // to appear somewhere in the recorded messages, at any nesting.
        assertThat(got.findValuesAsText("context")).contains("这是一个测试的任务");
        assertThat(got.findValuesAsText("lineUserId")).contains("U0b0b00");
    }
}
