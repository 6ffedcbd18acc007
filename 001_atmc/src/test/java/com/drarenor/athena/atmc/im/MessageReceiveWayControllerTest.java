/*
 * Covers a tenant's message receive way setting, its versioned saves, its red sign, and how a way
 * is chosen for a group chat or a member. Before each test, two channels are added, the external
 * and internal defaults are written to config and reloaded by the loadConfigs job, and the
 * tenant's saved setting is deleted. Each test therefore starts from an unsaved setting.
 */
package com.drarenor.athena.atmc.im;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The tenant's message receive ways (channels), their red sign, and the way of a group chat or a member. */
class MessageReceiveWayControllerTest extends AtmcTestBase {

    private static final String WAY = "/api/atmc/v1/im/message/receive/way";

    /**
     * Unique ids of the two channels added for this test; the names embed them, so "mail-" plus
     * mail is the external default.
     */
    private long mail;
    private long line;

    @BeforeEach
    void channelsAndDefaults() {
        mail = id();
        line = id();
        insert("msg_receive_way", "unique_id", mail, "unique_name", "mail-" + mail, "name", "Mail", "create_date", "2024-01-01");
        insert("msg_receive_way", "unique_id", line, "unique_name", "line-" + line, "name", "LINE", "create_date", "2024-01-01");
        // replace into overwrites earlier tests' defaults.
        jdbc.update("replace into config (name, value) values ('defaultExternalMsgReceiveWay', ?), ('defaultInternalMsgReceiveWay', 'im')",
                "mail-" + mail);
        // Config values are only read in by the scheduled job, so it must run before the endpoints
        // see the new defaults.
        runScheduled("loadConfigs");
        // Removing the saved setting makes the next read build a new one at version 1.
        jdbc.update("delete from msg_receive_way_setting where tenant_id = 'athena_test'");
    }

    @Test
    void aTenantStartsWithTheExternalDefaultAndSavesItsChoice() {
        JsonNode setting = get(WAY, ALICE);
        // A new setting starts at version 1 with only the external default selected.
        assertThat(setting.path("version").asInt()).isEqualTo(1);
        assertThat(setting.path("selected").findValuesAsText("uniqueName")).containsExactly("mail-" + mail);
        JsonNode lineWay = way(setting, line);
        assertThat(lineWay.path("checked").asBoolean()).isFalse();
        // A channel not yet chosen shows the red sign until the setting is read.
        assertThat(lineWay.path("showRedSign").asBoolean()).isTrue();
        assertThat(way(setting, mail).path("checked").asBoolean()).isTrue();
        assertThat(get(WAY + "/showRedSign", ALICE).asBoolean()).isTrue();

        long id = setting.path("id").asLong();
        // hasRead returns the setting id and clears the tenant's red sign.
        assertThat(post(WAY + "/hasRead", ALICE, Map.of("id", id)).asLong()).isEqualTo(id);
        assertThat(get(WAY + "/showRedSign", ALICE).asBoolean()).isFalse();

        // Saving with version 1 bumps the version to 2.
        JsonNode saved = post(WAY, ALICE, Map.of("id", id, "version", 1, "selected", List.of(Map.of("uniqueId", line, "uniqueName", "line-" + line,
                "name", "LINE", "showRedSign", true))));
        assertThat(saved.path("version").asInt()).isEqualTo(2);
        assertThat(saved.path("selected").path(0).path("checked").asBoolean()).isTrue();
        // The saved channel is marked checked and loses its red sign, although the request sent
        // true.
        assertThat(saved.path("selected").path(0).path("showRedSign").asBoolean()).isFalse();
        assertThat(way(get(WAY, ALICE), line).path("checked").asBoolean()).isTrue();

        // the group chat 9001 has an external member, Chen, who accepts e-mail; 9002 has none
        assertThat(get(WAY + "/team/9001", ALICE).asText()).isEqualTo("email");
        assertThat(get(WAY + "/team/9002", ALICE).asText()).isEqualTo("im");
    }

    @Test
    void aSaveFromAnOldVersionIsRefusedAndMembersWithoutOwnWayGetTheDefault() {
        long id = get(WAY, ALICE).path("id").asLong();
        // The first save moves the version to 2.
        post(WAY, ALICE, Map.of("id", id, "version", 1, "selected", List.of()));
        // A second save still claiming version 1 is refused with status 500, leaving the empty
        // selection in place.
        assertThat(call(HttpMethod.POST, WAY, ALICE, Map.of("id", id, "version", 1)).path("status").asInt()).isEqualTo(500);
        assertThat(get(WAY, ALICE).path("selected")).isEmpty();

        // u_chen has an own way, e-mail.
        assertThat(post(WAY + "/member/query", ALICE, Map.of("ifExternal", 1, "external", true, "uniqueId", "u_chen", "tenantSid", 10002))
                .asText()).isEqualTo("email");
        // u_nobody has no own way and gets the external default.
        assertThat(post(WAY + "/member/query", ALICE, Map.of("ifExternal", 1, "external", true, "uniqueId", "u_nobody"))
                .asText()).isEqualTo("mail-" + mail);
        // An internal member gets the internal default, im.
        assertThat(post(WAY + "/member/query", ALICE, Map.of("ifExternal", 0, "external", false, "eocId", "u_bob"))
                .asText()).isEqualTo("im");
    }

    /**
     * Finds a channel among the selectable entries by unique id; a miss fails the test with
     * AssertionError instead of returning a missing node.
     */
    private static JsonNode way(JsonNode setting, long uniqueId) {
        for (JsonNode way : setting.path("selectable")) {
            if (way.path("uniqueId").asLong() == uniqueId) {
                return way;
            }
        }
        throw new AssertionError("no way " + uniqueId);
    }
}
