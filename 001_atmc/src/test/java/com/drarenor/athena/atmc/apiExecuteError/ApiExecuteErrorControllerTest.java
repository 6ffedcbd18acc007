/*
 * Tests the API execution error endpoints. Mail to the maintainer uses the template and receiver
 * set in the config table, once the scheduled loadConfigs has reread that table. The test reads
 * the sent mail back from the remote hosts by receiver. An error backlog is accepted, then closed,
 * and one with a blank person in charge fails validation.
 */
package com.drarenor.athena.atmc.apiExecuteError;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** API errors mailed to the maintainer or as solved, by the configured template; error backlogs are accepted. */
class ApiExecuteErrorControllerTest extends AtmcTestBase {

    @Test
    void theMaintainerIsMailedWithTheConfiguredTemplate() {
        // A new receiver address per run means the sent-mail lookup finds only this test's mail.
        String receiver = "ops-" + id() + "@athena.test";
        jdbc.update("replace into config (name, value) values ('notifyMaintainerEmailTemplateId', 'ATHENA_API_ERROR'),"
                + " ('notifyMaintainerEmailReceiver', ?)", receiver);
        // The program reads these config values only when loadConfigs runs, so it has to run
        // before the mail is sent.
        runScheduled("loadConfigs");

        call(HttpMethod.POST, "/api/atmc/v1/apiExecuteError/sendEmail?type=NotifyMaintainer", ALICE, Map.of("apiName", "order.create"));

        // The sent-mail list is read straight from the remote hosts by receiver, not through the
        // program.
        JsonNode sent = call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=" + receiver, ALICE, null);
        assertThat(sent).hasSize(1);
        // The subject is the template's text with the apiName filled in.
        assertThat(sent.path(0).path("subject").asText()).isEqualTo("API execution error: order.create");
        // an unknown kind of mail is refused
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/apiExecuteError/sendEmail?type=notifyAll", ALICE, Map.of()).path("status").asInt())
                .isEqualTo(500);
    }

    @Test
    void errorBacklogsAreAcceptedWhenComplete() {
        Map<String, Object> error = Map.of("appId", "scm", "keyId", "7", "personInCharge", "u_alice", "token", ALICE, "api", Map.of("name", "a"),
                "exception", Map.of("m", "x"), "reExecute", Map.of(), "data", Map.of());
        // A complete error backlog with all of appId, keyId, personInCharge, token, api,
        // exception, reExecute and data answers 200.
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/apiExecuteError/open/backlog", ALICE, error).path("status").asInt()).isEqualTo(200);
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/apiExecuteError/closeBacklog", ALICE, Map.of("keyId", "7")).path("status").asInt())
                .isEqualTo(200);
        // a blank person in charge fails the validation
        Map<String, Object> blank = new java.util.HashMap<>(error);
        blank.put("personInCharge", " ");
        // Only personInCharge differs from the accepted body, so the 400 comes from the blank name
        // alone.
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/apiExecuteError/backlog", ALICE, blank).path("status").asInt()).isEqualTo(400);
    }
}
