/*
 * Drives the urge endpoints and watches the outgoing calls to /message through HostCalls, which
 * records requests by path. One backlog is urged by GET, then a batch of two by POST, then two
 * performers without a backlog. Each step waits on or counts the cumulative list of /message
 * calls, so the slice from 2 to 5 and the final size of 6 depend on the steps running in this
 * order.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Urging the performers of backlogs (one, a batch of both engines, a user without a backlog). */
class BacklogNoticeControllerTest extends AtmcTestBase {

    @Test
    void performersAndTheirAgentsAreUrged() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        long backlog = tenantRow("athena_test", "backlog", "task_id", f.taskId, "bpm_activity_step_id", f.stepId, "performer_id", "u_bob",
                "name", "Audit order", "content", "Audit order", "end_time", "2024-03-05");
        // HostCalls is closed by try-with-resources, so recording covers only the requests inside
        // this block.
        try (HostCalls calls = new HostCalls()) {
            get("/api/atmc/v1/backlog/" + backlog + "/notice", ALICE);
            // u_bob's agent is u_alice: both are told, each in their own language
            await(() -> calls.to("/message").size() == 2);
            assertThat(users(calls.to("/message"))).containsExactlyInAnyOrder("u_bob", "u_alice");
            assertThat(calls.to("/message").get(0).path("content").path("id").asText()).isEqualTo(String.valueOf(backlog));

            // The second entry has no comment and id 7403. Its message is expected to go to u_dave
            // with id 7403, and the first entry's to u_bob and his agent, three messages in all.
            post("/api/atmc/v1/backlog/notice", ALICE, List.of(Map.of("backlogId", f.workitemId, "comment", "soon please"), Map.of("backlogId", 7403)));
            await(() -> calls.to("/message").size() == 5);
            // The first two recorded messages belong to the single urge above, so the batch is the
            // slice from index 2 up to 5.
            List<JsonNode> batch = calls.to("/message").subList(2, 5);
            assertThat(users(batch)).containsExactlyInAnyOrder("u_bob", "u_alice", "u_dave");
            assertThat(batch.stream().filter(m -> m.path("userId").asText().equals("u_dave")).findFirst().orElseThrow()
                    .path("content").path("id").asText()).isEqualTo("7403");
            assertThat(batch.toString()).contains("soon please");

            // without a backlog: the comment is the message; urging oneself sends nothing
            post("/api/atmc/v1/backlog/notice/no/backlog", ALICE, Map.of("performerId", "u_alice", "comment", "me"));
            // Size 6 after both posts means the self-urge added nothing and this one added one
            // message, whose msg is the comment with its surrounding spaces trimmed.
            post("/api/atmc/v1/backlog/notice/no/backlog", ALICE, Map.of("performerId", "u_dave", "comment", " call me "));
            assertThat(calls.to("/message")).hasSize(6);
            assertThat(calls.to("/message").get(5).path("content").path("msg").asText()).isEqualTo("call me");
        }
    }

    /**
     * Keeps the userId of each message in order; a message without userId gives an empty string
     * through path().asText(), never null.
     */
    private static List<String> users(List<JsonNode> messages) {
        return messages.stream().map(m -> m.path("userId").asText()).collect(Collectors.toList());
    }
}
