/*
 * Writes and reads personal settings and the e-mail address, and sends notices through the
 * userSetting endpoints, whose paths are spelled amtc. HostCalls records the calls to remote hosts
 * made inside its try block. The titled helper keeps the recorded message calls that carry a
 * test's title. Mail is read back from the stub's sent-mail endpoint. The last test sets the
 * mail-only preference and restores it in finally, so later notices to u_chen still produce
 * messages.
 */
package com.drarenor.athena.atmc.userSetting;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import com.drarenor.athena.stubs.RemoteHosts;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** A user's personal settings and e-mail, kept by IAM; notices sent to users. */
class UserSettingControllerTest extends AtmcTestBase {

    @Test
    void aWrittenSettingIsReadBackAndOtherTenantsSeeNone() {
        JsonNode written = post("/api/amtc/v1/userSetting/personalized/update", "tok-dave",
                Map.of("catalogId", "home", "key", "theme", "value", "dark"));
        // The update answers with 1.
        assertThat(written.asInt()).isEqualTo(1);

        JsonNode read = get("/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home", "tok-dave");
        assertThat(read.path("value").asText()).isEqualTo("dark");
        // Chen's tenant is not Dave's: IAM gives no setting of Dave there
        assertThat(get("/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home&userId=u_dave", "tok-chen")
                .isMissingNode()).isTrue();

        // The e-mail address is read for the calling user.
        assertThat(get("/api/amtc/v1/userSetting/personalized/email", "tok-dave").asText()).isEqualTo("dave@athena.test");
    }

    @Test
    void noticesReachTheirUsersAsMessageMailReminderOrWorkItemMessage() throws Exception {
        String title = "Order late " + id();
        // Try-with-resources closes the recorder at the end of the block.
        try (HostCalls calls = new HostCalls()) {
            // A notice becomes a message to u_bob with state 0, also flagged for the mobile app.
            post("/api/amtc/v1/userSetting/personalized/notice", ALICE, Map.of("userId", "u_bob", "tenantId", "athena_test", "title", title,
                    "content", Map.of("msg", "PO-9 is late")));
            JsonNode message = titled(calls, title).get(0);
            assertThat(message.path("userId").asText()).isEqualTo("u_bob");
            assertThat(message.path("state").asInt()).isZero();
            assertThat(message.path("noticeMobileApp").asBoolean()).isTrue();

            // the mail goes to the message's target user; the reminder is pushed to the caller
            post("/api/amtc/v1/userSetting/personalized/notice/mail", ALICE, Map.of("emailPush", true, "push", true, "title", title,
                    "msg", "PO-9 is late", "targetUser", Map.of("id", "u_dave")));
            // The mail stub lists what was sent to an address, which shows that u_dave's mail
            // carries the title.
            JsonNode mail = call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=dave@athena.test", ALICE, null);
            assertThat(mail.findValues("title").toString()).contains(title);
            // Exactly one reminder with the title is pushed, and it goes to the caller, u_alice.
            assertThat(calls.to("v1/client/remind").stream().filter(r -> r.path("message").path("title").asText().equals(title)))
                    .singleElement().satisfies(r -> assertThat(r.path("userId").asText()).isEqualTo("u_alice"));

            // The task's name is a JSON of language names. The performer u_bob gets a work-item
            // message, and hasException makes its category EXCEPTION.
            post("/api/amtc/v1/userSetting/personalized/notice/item", ALICE, Map.of("project", Map.of("projectId", 71, "name", title),
                    "task", Map.of("tmActivityId", "TD_APPROVE", "tmActivityName", "{\"zh_CN\":\"审核\",\"en_US\":\"Approve\"}", "hasException", true),
                    "workItemList", List.of(Map.of("id", 72, "performerId", "u_bob", "performerName", "Bob"))));
            // Index 1, since the first titled message is the earlier notice.
            JsonNode item = titled(calls, title).get(1);
            assertThat(item.path("userId").asText()).isEqualTo("u_bob");
            assertThat(item.path("category").asText()).isEqualTo("EXCEPTION");
            // The message text is built from the en_US activity name.
            assertThat(item.path("content").path("msg").asText()).isEqualTo("You have a new backlog: Approve");
        }
    }

    @Test
    void aUserWhoWantsNoticesByMailOnlyGetsNoMessage() throws Exception {
        // noticeSendType 1 tells the service to send u_chen's notices by mail only.
        post("/api/amtc/v1/userSetting/personalized/update", "tok-chen", Map.of("catalogId", "notice", "key", "noticeSendType", "value", "1"));
        String title = "Mail only " + id();
        try (HostCalls calls = new HostCalls()) {
            post("/api/amtc/v1/userSetting/personalized/notice", "tok-chen", Map.of("userId", "u_chen", "title", title, "content", Map.of("msg", "hi")));
            // No message is sent, yet the mail with the title reaches u_chen's address.
            assertThat(titled(calls, title)).isEmpty();
        } finally {
            // Resets the preference to 0 even if an assertion fails.
            post("/api/amtc/v1/userSetting/personalized/update", "tok-chen", Map.of("catalogId", "notice", "key", "noticeSendType", "value", "0"));
        }
        JsonNode mail = call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=chen@athena.demo", ALICE, null);
        assertThat(mail.findValues("title").toString()).contains(title);
    }

    /**
     * Keeps only the recorded message calls whose title matches, in the order they were made.
     */
    private static List<JsonNode> titled(HostCalls calls, String title) {
        return calls.to("v1/message").stream().filter(m -> m.path("title").asText().equals(title)).collect(Collectors.toList());
    }
}
