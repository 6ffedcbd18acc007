/*
 * Stand-in for IM, the platform's group chat service: group chats (teams) of a tenant with their
 * members and message counts, seeded from stubs/data/im.json. A member from another tenant than the
 * team's is external. Calls need a known token (through IAM).
 *   GET  /im/api/im/v1/team/members?tid=   [{eocId, uniqueId, tenantSid, ifExternal, external}]
 *   POST /im/api/im/v1/tenant/clear        drops the caller's tenant's teams: {"code":200, teams, members, messages}
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ImStub implements RemoteHosts.SignedInHost {

    private final List<JsonNode> teams = new CopyOnWriteArrayList<>();

    ImStub(JsonNode seed) {
        seed.path("teams").forEach(teams::add);
    }

    @Override
    public String prefix() {
        return "im";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) {
        if ("GET".equals(call.method()) && "/api/im/v1/team/members".equals(call.path())) {
            ArrayNode members = RemoteHosts.JSON.createArrayNode();
            teams.stream().filter(team -> team.path("tid").asText().equals(call.param("tid"))).forEach(team ->
                    team.path("members").forEach(member -> {
                        boolean external = !member.path("tenantSid").equals(team.path("tenantSid"));
                        members.add(((ObjectNode) member.deepCopy()).put("ifExternal", external ? 1 : 0).put("external", external));
                    }));
            return RemoteHosts.Reply.ok(members);
        }
        if ("POST".equals(call.method()) && "/api/im/v1/tenant/clear".equals(call.path())) {
            List<JsonNode> cleared = teams.stream().filter(team -> team.path("tenantSid").equals(caller.path("tenantSid"))).toList();
            teams.removeAll(cleared);
            return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("code", 200).put("teams", cleared.size())
                    .put("members", cleared.stream().mapToInt(team -> team.path("members").size()).sum())
                    .put("messages", cleared.stream().mapToInt(team -> team.path("messages").asInt()).sum()));
        }
        return RemoteHosts.Reply.error(404, "no IM endpoint " + call.method() + " " + call.path());
    }
}
