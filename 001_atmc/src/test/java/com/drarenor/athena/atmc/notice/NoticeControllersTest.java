/*
 * Sends EOC data notices and agency notices through the notice endpoints and checks what reaches
 * the stub message and mail hosts. HostCalls, opened in try-with-resources, gathers the bodies
 * posted to stub hosts by path, so a test can pick its own message out of the shared batch calls.
 * The e-mail path is checked instead by asking the stub mail host what it sent to an address. The
 * notice helper builds the request body shared by the sending and refusal tests.
 */
package com.drarenor.athena.atmc.notice;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** EOC data notices by message or e-mail in each user's language, and agency notices to agent and principal. */
class NoticeControllersTest extends AtmcTestBase {

    private static final String EOC = "/api/atmc/v1/eoc/notice";

    /**
     * Builds a notice for the given users with text under zhCN and enUS and a detail of 2 user
     * errors (E07, E08) and 0 department errors; only the user list varies between calls.
     */
    private static Map<String, Object> notice(List<?> users) {
        return Map.of("users", users, "message", Map.of("zhCN", List.of("员工数据有误"), "enUS", List.of("Employee data is wrong")),
                "messageDetail", Map.of("userErrorNum", 2, "userErrorDatas", List.of("E07", "E08"), "deptErrorNum", 0));
    }

    @Test
    void eachUserGetsTheNoticeAsMessageOrMailInTheirLanguage() throws Exception {
        // The sent-mail query below filters on this address.
        String mail = "eoc-" + id() + "@athena.test";
        try (HostCalls calls = new HostCalls()) {
            post(EOC + "/sendMessage", ALICE, notice(List.of(Map.of("userId", "u_bob", "userName", "Bob", "locale", "en-US"))));
            // Other messages may share the batch calls, so the EOC one is chosen by message type
            // and its first entry is read.
            JsonNode stored = calls.to("v1/message/batch").stream().filter(b -> b.path(0).path("message").path("type").asText().equals("EOC"))
                    .findFirst().orElseThrow().path(0);
            assertThat(stored.path("userIdList").toString()).isEqualTo("[\"u_bob\"]");
            JsonNode content = stored.path("message").path("content");
            // Bob's locale en-US selects the enUS text, stored as a JSON array string.
            assertThat(content.path("msg").asText()).isEqualTo("[\"Employee data is wrong\"]");
            assertThat(content.path("headers").path(0).path("name").asText()).isEqualTo("Setting");
            // Only the user error count is non-zero in the detail, so one data row appears and it
            // carries the count 2.
            assertThat(content.path("data")).hasSize(1);
            assertThat(content.path("data").path(0).path("description").asText()).isEqualTo("User not associated with employee");
            assertThat(content.path("data").path(0).path("errorNum").asInt()).isEqualTo(2);
            // The client push with the same gid is sent once, to u_bob alone.
            assertThat(calls.to("v1/client/message").stream().filter(p -> p.path("message").path("gid").equals(stored.path("message").path("gid"))))
                    .singleElement().satisfies(p -> assertThat(p.path("userIds").toString()).isEqualTo("[\"u_bob\"]"));
        }

        // This user has no locale; the mail comes out with the ZH_CH template and the zhCN
        // description.
        post(EOC + "/open/sendEmail", ALICE, notice(List.of(Map.of("userId", "u_x", "userName", "Xu", "emailAddress", mail))));
        // The stub mail host on RemoteHosts.PORT lists what it sent to the address.
        JsonNode sent = call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=" + mail, ALICE, null);
        assertThat(sent).hasSize(1);
        assertThat(sent.path(0).path("templateId").asText()).isEqualTo("ATHENA_NOTIFICATION_ZH_CH");
        // The subject ends with the user's name Xu.
        assertThat(sent.path(0).path("subject").asText()).isEqualTo("Athena Test 通知 Xu");
        assertThat(sent.path(0).path("data").path("data").path(0).path("description").asText()).isEqualTo("用户未与员工关联");
    }

    @Test
    void aNoticeWithoutUsersTextOrSenderIsRefused() throws Exception {
        try (HostCalls calls = new HostCalls()) {
            // An empty user list is refused with status 500.
            assertThat(call(HttpMethod.POST, EOC + "/sendMessage", ALICE, notice(List.of())).path("status").asInt()).isEqualTo(500);
            // A message whose zhCN text list is empty is refused the same way.
            assertThat(call(HttpMethod.POST, EOC + "/sendMessage", ALICE, Map.of("users", List.of(Map.of("userId", "u_bob")),
                    "message", Map.of("zhCN", List.of()))).path("status").asInt()).isEqualTo(500);
            // Neither refused call leaves an EOC batch on the message host.
            assertThat(calls.to("/message/batch").toString()).doesNotContain("EOC");
        }
        // the open path without a signed-in sender: refused, and nothing is mailed
        String mail = "eoc-" + id() + "@athena.test";
        // A null token sends no signed-in sender, and the open e-mail path refuses it.
        assertThat(call(HttpMethod.POST, EOC + "/open/sendEmail", null, notice(List.of(Map.of("userId", "u_x", "emailAddress", mail))))
                .path("status").asInt()).isEqualTo(500);
        assertThat(call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=" + mail, ALICE, null)).isEmpty();
    }

    @Test
    void theAgentAndThePrincipalAreToldWhoSetTheAgency() throws Exception {
        try (HostCalls calls = new HostCalls()) {
            // One agency record names agent u_bob and principal u_dave; its start and end show in
            // the texts as month.day.
            post("/api/atmc/v1/proxy/notice/sendMessage", ALICE, List.of(Map.of("agentId", "u_bob", "agentName", "Bob", "principalId", "u_dave",
                    "principalName", "Dave", "startDate", "2026-03-05T08:00:00", "endDate", "2026-03-09T18:00:00")));
            // The setter's name in the text filters out unrelated messages; the agent's message
            // comes first, then the principal's.
            List<JsonNode> stored = calls.to("v1/message").stream().filter(m -> m.path("content").path("msg").asText().contains("Alice 指定"))
                    .collect(Collectors.toList());
            assertThat(stored).hasSize(2);
            assertThat(stored.get(0).path("userId").asText()).isEqualTo("u_bob");
            // The agent's text names the principal, and the principal's text names the agent.
            assertThat(stored.get(0).path("content").path("msg").asText()).isEqualTo("03.05 至 03.09 期间，Alice 指定您代理 Dave 的工作");
            assertThat(stored.get(1).path("userId").asText()).isEqualTo("u_dave");
            assertThat(stored.get(1).path("content").path("msg").asText()).isEqualTo("03.05 至 03.09 期间，Alice 指定由 Bob 代理您的工作");
            // Both texts are also pushed to the client.
            assertThat(calls.to("v1/client/message").toString()).contains("Alice 指定您代理 Dave", "Alice 指定由 Bob 代理您");
        }
    }
}
