/*
 * Tests the sign-notice queue of DelayMessageService in Redis: produceDelayMessage puts the
 * message id into the sorted set QUEUE and its payload under a pool key, and consumeDelayMessage
 * sends the due notices through /aim/v1/message. The queue helper builds a
 * RecordSignNoticeMsgEvent for a flow's work item and finds the new id by comparing the set before
 * and after. The tests cover a sent reminder, dropped entries, a failed send retried with a
 * counter and the payload's lifetime, and entries left pending are deleted at the end.
 */
package com.drarenor.athena.atmc.message.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.message.eventbus.event.RecordSignNoticeMsgEvent;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** The delayed sign notices, consumed from Redis on the scheduler's tick. */
class DelayMessageServiceImplTest extends AtmcTestBase {

    /**
     * The trailing colon is part of the key; payloads live under the pool key with the same suffix
     * followed by the id.
     */
    private static final String QUEUE = "atmc:athena:message:queue:signNotice:";

    @Autowired
    private DelayMessageService delayMessageService;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void aDueSignNoticeRemindsThePerformerOfTheUnsignedWorkitem() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        try (HostCalls calls = new HostCalls()) {
            queue("signNotice", f, 0, ALICE);

            // runScheduled makes the consumer run now instead of waiting for its tick.
            runScheduled("consumeDelayMessage");

            // Sending happens asynchronously, hence the wait before reading.
            await(() -> !sentAbout(calls, f).isEmpty());
            JsonNode sent = sentAbout(calls, f).get(0);
            assertEquals("u_bob", sent.path("userId").asText());
            assertEquals("SIGN_NOTICE", sent.path("category").asText());
            assertEquals("A backlog waits for your signature", sent.path("title").asText());
            assertEquals("Please sign: Approve", sent.path("content").path("msg").asText());
        }
    }

    @Test
    void onlyDueNoticesOfUnsignedWorkitemsAreSentAFailedOneIsRetriedAndAnUnknownTypeIsDropped() throws Exception {
        Flow open = flow("athena_test", "u_bob");
        Flow signed = flow("athena_test", "u_bob");
        // State 3 marks this work item as signed, so its due notice must be dropped without a
        // message.
        jdbc.update("update bpm_activity_workitem set state = 3 where id = ?", signed.workitemId);
        try (HostCalls calls = new HostCalls()) {
            // Due only in 60 seconds, so it must still be pending after this consumption.
            String later = queue("signNotice", open, 60_000, ALICE);
            String done = queue("signNotice", signed, 0, ALICE);
            // A type spelled with a hyphen is unknown to the service and its entry is removed
            // without sending.
            String unknown = queue("sign-notice", open, 0, ALICE);
            // IAM no longer knows the token of the notice's user: the reminder fails
            String failing = queue("signNotice", open, 0, "tok-expired");

            runScheduled("consumeDelayMessage");

            // The wait ends once both dropped ids have left the set and the failing payload shows
            // one retry.
            await(() -> redis.opsForZSet().score(QUEUE, done) == null && redis.opsForZSet().score(QUEUE, unknown) == null
                    && pooled(failing).contains("\"retryCount\":1"));
            // The failing entry stays queued with retryCount 1, while the entry that is not yet
            // due keeps 0, so only attempted sends raise the counter.
            assertNotNull(redis.opsForZSet().score(QUEUE, failing));
            assertNotNull(redis.opsForZSet().score(QUEUE, later));
            assertTrue(pooled(later).contains("\"retryCount\":0"));
            // None of the four entries led to a reminder for either work item.
            assertTrue(sentAbout(calls, open).isEmpty() && sentAbout(calls, signed).isEmpty());
            // The entries still queued are removed, so a later run does not consume them.
            delayMessageService.deleteMsgBySeqId(later);
            delayMessageService.deleteMsgBySeqId(failing);
        }
    }

    @Test
    void aNoticeDueInTwoHoursKeepsItsPayloadUntilItIsDue() {
        String later = queue("signNotice", flow("athena_test", "u_bob"), 2 * 3_600_000L, ALICE);
        // The payload outlives the two-hour delay, so it is still there when its id falls due.
        assertTrue(redis.getExpire("atmc:athena:message:pool:signNotice:" + later, TimeUnit.MILLISECONDS) > 2 * 3_600_000L);
        delayMessageService.deleteMsgBySeqId(later);
    }

    /** Queues the sign notice of the flow's workitem and its backlog "Approve", by Alice under the token; the message's id. */
    private String queue(String type, Flow f, long delay, String token) {
        AuthoredUser alice = tokenVerifyService.getUserInfo(ALICE);
        // The consumer sends with this token, and a token IAM does not know makes that send fail.
        alice.setToken(token);
        long backlogId = tenantRow("athena_test", "backlog", "task_id", f.taskId, "bpm_activity_step_id", f.stepId, "name", "Approve");
        RecordSignNoticeMsgEvent notice = RecordSignNoticeMsgEvent.builder().authoredUser(alice)
                .bpmActivityWorkItem(bpmActivityWorkitemMapper.selectById(f.workitemId)).backlog(backlogMapper.selectById(backlogId)).build();
        Set<String> before = new HashSet<>(redis.opsForZSet().range(QUEUE, 0, -1));
        delayMessageService.produceDelayMessage(type, alice, notice, delay);
        // Any id that appeared in the set since the snapshot is taken as this message's, and
        // orElseThrow fails the test if none appeared.
        return redis.opsForZSet().range(QUEUE, 0, -1).stream().filter(id -> !before.contains(id)).findFirst().orElseThrow();
    }

    private String pooled(String id) {
        // String.valueOf turns a missing payload into "null" rather than throwing.
        return String.valueOf(redis.opsForValue().get("atmc:athena:message:pool:signNotice:" + id));
    }

    private static List<JsonNode> sentAbout(HostCalls calls, Flow f) {
        // A reminder is matched to the flow through content.id, which holds the work item's id.
        return calls.to("/aim/v1/message").stream().filter(message -> message.path("content").path("id").asText()
                .equals(String.valueOf(f.workitemId))).collect(Collectors.toList());
    }
}
