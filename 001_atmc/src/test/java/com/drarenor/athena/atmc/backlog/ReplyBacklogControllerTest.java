/*
 * Checks invitation and resend through the bpm_workitem_appendix row that holds the invitee's
 * email and an error_code, which each step reads and changes. The invite moves error_code from 4
 * to 1, and a repeat answers with a message without calling /tenant/invite. For a local work item,
 * resend mails the activity's emailMessage once to the address and moves the code to 3. For PTM
 * backlog 7403 it asks PTM to copy the backlog. A second test shows that a blank address is
 * refused and the row stays at 4.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Replying to a task invitation (IAM invites the address) and resending the task mail to the invitee. */
class ReplyBacklogControllerTest extends AtmcTestBase {

    @Test
    void inviteesAreInvitedOnceAndGetTheTaskAgain() {
        Flow f = flow("athena_test", "u_alice");
        // The address is built from the task id, so each run invites a new address.
        String mail = "guest" + f.taskId + "@x.test";
        // The appendix row uses the work item's id as its own id.
        insert("bpm_workitem_appendix", "id", f.workitemId, "email", mail, "error_code", 4);
        Map<String, Object> reply = Map.of("backlogId", f.workitemId, "userEmail", mail);
        assertThat(post("/api/atmc/v1/backlog/reply/invite", ALICE, reply).path("code").asInt()).isEqualTo(1);
        assertThat(errorCode(f.workitemId)).isEqualTo(1);
        // once inviting, IAM is not asked again
        try (HostCalls calls = new HostCalls()) {
            // The second reply finds error_code 1 and answers with this exact message instead of
            // code 1.
            assertThat(post("/api/atmc/v1/backlog/reply/invite", ALICE, reply).path("message").asText()).isEqualTo("已邀请");
            assertThat(calls.to("/tenant/invite")).isEmpty();
        }

        // a registered invitee gets the activity's task mail again, once
        jdbc.update("update bpm_workitem_appendix set email = 'ivy@i8.test', error_code = 0 where id = ?", f.workitemId);
        jdbc.update("update bpm_activity set data = ? where id = ?",
                "{\"emailMessage\":{\"eventId\":\"ATHENA_TASK_NEW\",\"message\":{\"data\":{\"taskName\":\"Audit\"}}}}", f.activityId);
        try (HostCalls calls = new HostCalls()) {
            // A first resend answers code 3 and sends exactly one mail, to the appendix address.
            assertThat(get("/api/atmc/v1/backlog/reply/resend/" + f.workitemId, ALICE).path("code").asInt()).isEqualTo(3);
            assertThat(calls.to("/email/send")).singleElement().satisfies(m -> assertThat(m.path("contacts").asText()).isEqualTo("ivy@i8.test"));
            get("/api/atmc/v1/backlog/reply/resend/" + f.workitemId, ALICE);
            assertThat(calls.to("/email/send")).hasSize(1);
        }

        // a PTM backlog: the invitee gets a backlog of its own on the work item
        jdbc.update("delete from bpm_workitem_appendix where id = 7403");
        insert("bpm_workitem_appendix", "id", 7403, "email", "ivy@i8.test", "error_code", 0);
        try (HostCalls calls = new HostCalls()) {
            assertThat(get("/api/atmc/v1/backlog/reply/resend/7403", ALICE).path("code").asInt()).isEqualTo(3);
            JsonNode copy = calls.to("/backlog/7403/copy").get(0);
            // The copy request names u_i8 as the performer of the new backlog.
            assertThat(copy.path("performerId").asText()).isEqualTo("u_i8");
        }
        // On the PTM path too, the local appendix row ends with error_code 3.
        assertThat(errorCode(7403L)).isEqualTo(3);
    }

    @Test
    void anInviteWithoutAnAddressIsRefusedBeforeIamIsAsked() {
        Flow f = flow("athena_test", "u_alice");
        insert("bpm_workitem_appendix", "id", f.workitemId, "email", "x@x.test", "error_code", 4);
        try (HostCalls calls = new HostCalls()) {
            // call is used because the blank address makes the request fail; what matters is that
            // it fails before IAM is called.
            call(HttpMethod.POST, "/api/atmc/v1/backlog/reply/invite", ALICE, Map.of("backlogId", f.workitemId, "userEmail", " "));
            assertThat(calls.to("/tenant/invite")).isEmpty();
        }
        assertThat(errorCode(f.workitemId)).isEqualTo(4);
    }

    /**
     * queryForObject throws if no row has this id, so each caller inserts the appendix row first.
     */
    private Integer errorCode(long id) {
        return jdbc.queryForObject("select error_code from bpm_workitem_appendix where id = ?", Integer.class, id);
    }
}
