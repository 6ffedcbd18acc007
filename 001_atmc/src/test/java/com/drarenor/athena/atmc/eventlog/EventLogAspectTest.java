/*
 * Checks that the aspect around SendAppMessageService writes one event log per message, for both a
 * successful and a failing send. Each test builds a message for a fresh task id, sends it through
 * the proxied bean, then finds the log by searching on that task id. The search is polled, so the
 * log may be written asynchronously. The success case also inspects the remote host call captured
 * by HostCalls.
 */
package com.drarenor.athena.atmc.eventlog;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Every app message sent is logged in DAP (EventLogEvent) with its outcome. Nothing in the program
 * calls SendAppMessageService, so the test calls the service bean, through its aspect.
 */
class EventLogAspectTest extends AtmcTestBase {

    @Autowired
    private SendAppMessageService sendAppMessageService;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    /**
     * Builds a message from the given sender to u_bob about task taskId; the task id is the only
     * value that differs between tests, and the log search keys on it.
     */
    private AppMessageDTO message(AuthoredUser sender, long taskId) {
        AppMessageDTO message = new AppMessageDTO();
        message.setAuthoredUser(sender);
        UserDTO bob = new UserDTO();
        bob.setId("u_bob");
        bob.setName("Bob");
        message.setTargetUser(bob);
        Task task = new Task();
        task.setId(taskId);
        message.setTask(task);
        message.setContent(Map.of("msg", "PO-1 arrived"));
        return message;
    }

    /**
     * Polls the search endpoint with the task id until it reports total 1, then returns the first
     * listed log. A one-slot array holds the last response because a lambda cannot assign a local
     * variable.
     */
    private JsonNode logOf(long taskId) throws Exception {
        JsonNode[] found = new JsonNode[1];
        await(() -> (found[0] = call(HttpMethod.POST, "/api/atmc/v1/eventlog/search", ALICE, Map.of("param", String.valueOf(taskId))))
                .path("total").asInt() == 1);
        return found[0].path("list").path(0);
    }

    @Test
    void aSentAppMessageIsLoggedWithItsTargetAndContent() throws Exception {
        long taskId = id();
        // HostCalls records outbound calls to the stub hosts for the duration of the try block.
        try (HostCalls calls = new HostCalls()) {
            sendAppMessageService.sendAppMessage("task", "remind", null, message(tokenVerifyService.getUserInfo(ALICE), taskId));
            // Filters by task id so calls from other tests are ignored; exactly one remind call
            // must target u_bob.
            assertThat(calls.to("/client/remind").stream().filter(r -> r.path("message").path("task").path("id").asLong() == taskId))
                    .singleElement().satisfies(r -> assertThat(r.path("userId").asText()).isEqualTo("u_bob"));
        }
        JsonNode log = logOf(taskId);
        assertThat(log.path("level").asText()).isEqualTo("info");
        assertThat(log.path("source").asText()).isEqualTo("task");
        // notifyTarget holds the target's display name, not its id.
        assertThat(log.path("notifyTarget").asText()).isEqualTo("Bob");
        // eventContent is a success prefix followed by the content map's toString.
        assertThat(log.path("eventContent").asText()).isEqualTo("发送通知成功->{msg=PO-1 arrived}");
    }

    @Test
    void aMessageThatFailsIsLoggedAsAnErrorAndTheFailureGoesOn() throws Exception {
        long taskId = id();
        AuthoredUser expired = tokenVerifyService.getUserInfo(ALICE);
        // Replacing the token on the user makes the remote send fail, which drives the aspect's
        // error path.
        expired.setToken("tok-expired");
        // Only requires that some exception reaches the caller: the aspect logs the failure but
        // does not swallow it.
        assertThatThrownBy(() -> sendAppMessageService.sendAppMessage("task", "remind", null, message(expired, taskId)));
        JsonNode log = logOf(taskId);
        assertThat(log.path("level").asText()).isEqualTo("error");
        // Only the failure prefix is checked, because the rest depends on the exception text.
        assertThat(log.path("eventContent").asText()).startsWith("发送通知失败->");
    }
}
