/*
 * Drives the calendar team endpoints under different user tokens and checks the answers against
 * the calendar_team and calendar_team_member rows. Team names and worker ids carry id(), so each
 * run works on its own team, and filters by name keep out other runs' data. team() and
 * memberColumn() are the shared setup and probe. texts() and pushed() read the notification
 * requests captured by HostCalls and keep those that mention one team, and the notification test
 * polls with await because those requests can arrive after the call returns.
 */
package com.drarenor.athena.atmc.calendar;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Calendar teams, their members and work items, and the messages their members get. */
class CalendarTeamControllerTest extends AtmcTestBase {

    private static final String TEAM = "/api/atmc/v1/calendar/team";

    private static Map<String, Object> member(String userId, String userName) {
        return Map.of("memberUserId", userId, "memberUserName", userName);
    }

    /** Alice's new team of Bob and Dave. */
    private JsonNode team(String name) {
        // Alice is added as a member of her own team and is listed before Bob and Dave in the
        // answer.
        return post(TEAM + "/saveAndCheckTeam", ALICE, Map.of("teamName", name, "members", List.of(member("u_bob", "Bob"), member("u_dave", "Dave"))));
    }

    /**
     * The column name is spliced into the SQL text while team and user are bound; the value is
     * read as a String, so flag columns compare as "1" or "0".
     */
    private String memberColumn(long team, String userId, String column) {
        return jdbc.queryForObject("select " + column + " from calendar_team_member where team_id = ? and member_user_id = ?", String.class, team, userId);
    }

    /** A team is made, its members changed, made default, handed over, left and disbanded. */
    @Test
    void aTeamIsManagedFromCreationToDisband() {
        String name = "Ops-" + id();
        JsonNode created = team(name);
        long team = created.path("id").asLong();
        assertThat(created.path("members").findValuesAsText("memberUserId")).containsExactly("u_alice", "u_bob", "u_dave");
        assertThat(post(TEAM + "/checkTeamExistByName", ALICE, Map.of("teamName", name)).asBoolean()).isTrue();

        // saving the same name again takes that team: Dave is out
        JsonNode saved = post(TEAM + "/saveTeamMember", ALICE, Map.of("teamName", name, "members", List.of(member("u_bob", "Bob"))));
        // The answer carries the first team's id, so saving under an existing name updates that
        // team instead of creating a new one.
        assertThat(saved.path("id").asLong()).isEqualTo(team);
        // The member list is replaced by the new one, yet the admin u_alice stays although she is
        // not in it.
        assertThat(jdbc.queryForList("select member_user_id from calendar_team_member where team_id = ? order by member_user_id", String.class, team))
                .containsExactly("u_alice", "u_bob");

        // The default flag is set by Bob for himself and is stored on his own member row, not on
        // the team.
        post(TEAM + "/set/" + team + "/default", BOB, null);
        assertThat(memberColumn(team, "u_bob", "is_default")).isEqualTo("1");
        post(TEAM + "/reset/" + team + "/default", BOB, null);
        assertThat(memberColumn(team, "u_bob", "is_default")).isEqualTo("0");

        // After the handover the roles swap: role_type 1 for the new admin and 0 for the old one.
        JsonNode handed = post(TEAM + "/transfer/" + team, ALICE, Map.of("adminSuccessor", "u_bob"));
        assertThat(handed.path("adminUserId").asText()).isEqualTo("u_bob");
        assertThat(memberColumn(team, "u_bob", "role_type")).isEqualTo("1");
        assertThat(memberColumn(team, "u_alice", "role_type")).isEqualTo("0");

        post(TEAM + "/quit/" + team, ALICE, null);
        // Alice has left, so only Bob remains; as the new admin he may disband, which removes the
        // team row and every member row.
        assertThat(jdbc.queryForObject("select count(*) from calendar_team_member where team_id = ?", Integer.class, team)).isEqualTo(1);
        post(TEAM + "/disband/" + team, BOB, null);
        assertThat(jdbc.queryForObject("select count(*) from calendar_team where id = ?", Integer.class, team)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from calendar_team_member where team_id = ?", Integer.class, team)).isZero();
    }

    /** The teams of a user, their members, the members' work items and the checks before a repeated task. */
    @Test
    void teamsMembersAndTheirWorkItemsAreQueried() {
        String name = "Shop-" + id();
        // A worker id unique to this run keeps other runs' work items out of the lists below.
        String worker = "u_w" + id();
        long team = post(TEAM + "/saveAndCheckTeam", ALICE, Map.of("teamName", name, "members", List.of(member("u_dave", "Dave"), member(worker, "W"))))
                .path("id").asLong();
        // The backlog runs from 09:00 to 12:00 on 2031-03-01, and the next row ties it to the team
        // and the worker.
        long backlog = tenantRow("athena_test", "backlog", "name", "Count stock", "performer_id", worker, "start_time", "2031-03-01 09:00:00",
                "end_time", "2031-03-01 12:00:00");
        tenantRow("athena_test", "calendar_team_member_work_item", "team_id", team, "member_user_id", worker, "work_item_id", backlog, "performer_id", worker);

        assertThat(get(TEAM + "/queryAllTeamMember", "tok-dave").findValuesAsText("teamName")).contains(name);
        assertThat(post(TEAM + "/queryAllTeam", ALICE, Map.of("onlyOwnerTeam", true, "excludePrivateTeam", true)).findValuesAsText("teamName")).contains(name);
        // With onlyOwnerTeam the team is listed for its admin Alice but not for Dave, who is only
        // a member.
        assertThat(post(TEAM + "/queryAllTeam", "tok-dave", Map.of("onlyOwnerTeam", true)).findValuesAsText("teamName")).doesNotContain(name);
        // Dave is not the admin, yet he can list all the members, the creator included.
        assertThat(post(TEAM + "/queryTeamMember", "tok-dave", Map.of("teamId", team)).findValuesAsText("memberUserId")).contains("u_alice", "u_dave", worker);

        // Dave's private team is made once, at his first look
        get(TEAM + "/queryUserTeam", "tok-dave");
        JsonNode teams = get(TEAM + "/open/queryUserTeam", "tok-dave");
        assertThat(teams.findValuesAsText("teamName")).contains(name);
        // The count covers every run, not just this one, so it stays 1 only if no call ever made
        // Dave a second private team.
        assertThat(jdbc.queryForObject("select count(*) from calendar_team where admin_user_id = 'u_dave' and team_type = 0", Integer.class)).isEqualTo(1);

        // The window from midnight to the next midnight contains the 09:00 to 12:00 backlog;
        // backlogId comes back as text, hence String.valueOf.
        JsonNode items = get(TEAM + "/member/workitem/list?teamId=" + team + "&memberUserId=" + worker + "&startDate=2031-03-01 00:00:00&endDate=2031-03-02 00:00:00", "tok-dave");
        assertThat(items.findValuesAsText("backlogId")).containsExactly(String.valueOf(backlog));
        assertThat(get(TEAM + "/open/member/workitem/list?teamId=" + team, "tok-dave").findValuesAsText("name")).containsExactly("Count stock");
        // the work item is not finished yet
        assertThat(get(TEAM + "/open/member/workitem/list?teamId=" + team + "&completed=true", "tok-dave")).isEmpty();

        // The requested window from 11:00 to 15:00 overlaps the backlog from 11:00 to 12:00, so
        // the worker is reported busy with it, while u_zed, who is not in the team, is returned
        // separately.
        JsonNode check = post(TEAM + "/checkRepeatTask", ALICE, Map.of("teamId", team, "memberUserIds", List.of(worker, "u_zed"),
                "startTime", "2031-03-01 11:00:00", "endTime", "2031-03-01 15:00:00"));
        assertThat(check.path("members").findValuesAsText("memberUserId")).containsExactly(worker);
        assertThat(check.path("notMemberUserIds").get(0).asText()).isEqualTo("u_zed");
        assertThat(check.path("busyWorkItems").get(0).path("workItemId").asLong()).isEqualTo(backlog);

        post(TEAM + "/checkInTeam", "tok-dave", Map.of("teamId", team, "checkIn", true));
        assertThat(memberColumn(team, "u_dave", "check_in")).isEqualTo("1");
    }

    /** Each member learns in their own language that they joined, and the members that the team was disbanded. */
    @Test
    void membersAreToldOfJoiningAndDisbanding() throws Exception {
        String name = "Crew-" + id();
        try (HostCalls calls = new HostCalls()) {
            long team = team(name).path("id").asLong();
            // Polls until the reminders for both members have been seen.
            await(() -> pushed(calls, name).size() == 2);
            assertThat(pushed(calls, name)).containsExactlyInAnyOrder("u_bob", "u_dave");
            // Bob's expected text is in English and Dave's is in Chinese, each in that member's
            // own language.
            assertThat(texts(calls, name)).containsExactlyInAnyOrder("u_bob: You joined the team \"" + name + "\"", "u_dave: 您已加入團隊「" + name + "」");

            post(TEAM + "/disband/" + team, ALICE, null);
            // Two more reminders must follow the disband, making four in all.
            await(() -> pushed(calls, name).size() == 4);
            assertThat(texts(calls, name)).contains("u_bob: The team \"" + name + "\" was disbanded", "u_dave: 團隊「" + name + "」已解散");
        }
    }

    /** The messages about the team AIM was given to keep: user and text. */
    private static List<String> texts(HostCalls calls, String team) {
        // Each request body is an array of messages; the messages are flattened, rendered as the
        // first receiver id, a colon and the text, and then filtered on the team name.
        return calls.to("/message/batch").stream().flatMap(batch -> StreamSupport.stream(batch.spliterator(), false))
                .map(message -> message.path("userIdList").get(0).asText() + ": " + message.path("message").path("content").path("msg").asText())
                .filter(text -> text.contains(team)).toList();
    }

    /** The users AIM was given a reminder about the team to push to. */
    private static List<String> pushed(HostCalls calls, String team) {
        // Applies the same flattening to the reminder requests, but filters on the text before
        // keeping the first receiver's user id.
        return calls.to("/client/remind/batch").stream().flatMap(batch -> StreamSupport.stream(batch.spliterator(), false))
                .filter(push -> push.path("content").path("msg").asText().contains(team))
                .map(push -> push.path("receivers").get(0).path("userId").asText()).toList();
    }

    /** The rules of the team operations, answered as business errors. */
    @Test
    void teamRulesAreKept() {
        String name = "Rules-" + id();
        long team = team(name).path("id").asLong();
        // a second team of that name is refused
        assertThat(call(HttpMethod.POST, TEAM + "/saveAndCheckTeam", ALICE, Map.of("teamName", name)).path("errorCode").asText())
                .isEqualTo("400");
        // only the admin hands over, and only to a member; a handover without a successor is refused
        assertThat(call(HttpMethod.POST, TEAM + "/transfer/" + team, BOB, Map.of("adminSuccessor", "u_bob")).path("errorCode").asText())
                .isEqualTo("P.ATMC.500.0016");
        // Without a body, the same code comes back under response.code instead of errorCode.
        assertThat(call(HttpMethod.POST, TEAM + "/transfer/" + team, ALICE, null).path("response").path("code").asText()).isEqualTo("P.ATMC.500.0016");
        // tok-chen is not a member of this team, so setting a default is refused.
        assertThat(call(HttpMethod.POST, TEAM + "/set/" + team + "/default", "tok-chen", null).path("errorCode").asText()).isEqualTo("P.ATMC.500.0017");

        // a private team is not disbanded
        long own = get(TEAM + "/queryUserTeam", BOB).findParents("teamType").stream().filter(t -> t.path("teamType").asInt() == 0)
                .findFirst().orElseThrow().path("id").asLong();
        assertThat(call(HttpMethod.POST, TEAM + "/disband/" + own, BOB, null).path("errorCode").asText()).isEqualTo("P.ATMC.500.0040");

        // an admin left alone disbands the team by quitting
        long alone = post(TEAM + "/saveAndCheckTeam", ALICE, Map.of("teamName", name + "-alone")).path("id").asLong();
        post(TEAM + "/quit/" + alone, ALICE, null);
        assertThat(jdbc.queryForObject("select count(*) from calendar_team where id = ?", Integer.class, alone)).isZero();
    }
}
