package com.drarenor.athena.atmc.i14scratch;

import com.drarenor.athena.atmc.AtmcTestBase;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ScratchI14Test extends AtmcTestBase {
    void p(String what, Object o) { System.out.println("### " + what + " => " + o); }

    void tryit(String what, Runnable r) { try { r.run(); } catch (Throwable t) { p(what + " FAILED", t); } }

    @Test
    void all() {
        Flow f = flow("t_i14", "u_alice");
        tryit("debugger task", () -> p("debugger task", call(HttpMethod.GET, "/api/atmc/v1/debugger/task/" + f.workitemId, ALICE, null)));
        tryit("debugger project", () -> p("debugger project", call(HttpMethod.GET, "/api/atmc/v1/debugger/project/" + f.taskId, ALICE, null)));
        tryit("debugger ptm task", () -> p("debugger ptm task", call(HttpMethod.GET, "/api/atmc/v1/debugger/task/7401", ALICE, null)));
        tryit("debugger ptm project", () -> p("debugger ptm project", call(HttpMethod.GET, "/api/atmc/v1/debugger/project/7001", ALICE, null)));
        tryit("debug card", () -> p("debug card", call(HttpMethod.GET, "/api/atmc/v1/debug/backlog/cardinfo/" + f.workitemId, ALICE, null)));
        tryit("env", () -> p("env", call(HttpMethod.GET, "/api/env", ALICE, null)));
        tryit("env clear", () -> p("env clear", rest.getForObject("/api/env/api/clearalldata", String.class)));
        tryit("env mongo", () -> p("env mongo", rest.getForObject("/api/env/test/mongo", String.class)));
        tryit("event", () -> p("event", call(HttpMethod.GET, "/api/atmc/v1/event/7001/completed", ALICE, null)));
        tryit("ptm pc", () -> p("ptm pc", call(HttpMethod.GET, "/api/test1/ptm/projectCard/list", ALICE, null)));
        tryit("ptm tc", () -> p("ptm tc", call(HttpMethod.GET, "/api/test1/ptm/taskCard/list", ALICE, null)));
        tryit("ptm test", () -> p("ptm test", rest.getForObject("/api/test1/ptm/test", String.class)));
        tryit("ptm ding", () -> p("ptm ding", call(HttpMethod.GET, "/api/test1/ptm/dingding/task/7402", ALICE, null)));
        long b = tenantRow("t_i14", "backlog", "performer_id", "u_alice");
        tryit("xiaohui", () -> p("xiaohui", call(HttpMethod.GET, "/test/send/" + b, ALICE, null)));
        tryit("jugg", () -> p("jugg", rest.postForObject("/test/jugg/change/lmc", Map.of("pageIndex", 1), String.class)));
        tryit("pressure test", () -> p("pressure test", call(HttpMethod.GET, "/api/atmc/v1/pressure/test?tenantId=t_i14&projectCodeListStr=P1", ALICE, null)));
        tryit("pressure monitor", () -> p("pressure monitor", call(HttpMethod.GET, "/api/atmc/v1/pressure/monitor/eventBus", ALICE, null)));
        tryit("pressure idx", () -> p("pressure idx", call(HttpMethod.POST, "/api/atmc/v1/pressure/selectByIndex?collectionName=t_i14", ALICE, Map.of("param", Map.of("a", "1")))));
        tryit("pressure idxs", () -> p("pressure idxs", call(HttpMethod.POST, "/api/atmc/v1/pressure/selectByIndexes?collectionName=t_i14", ALICE, Map.of("bkInfo", List.of(Map.of("a", "1"))))));
        tryit("devops summary", () -> p("devops summary", call(HttpMethod.GET, "/api/atmc/v1/devops/summary", ALICE, null)));
        tryit("devops applist", () -> p("devops applist", call(HttpMethod.POST, "/api/atmc/v1/devops/applist", ALICE, Map.of("type", "all"))));
        tryit("devops send", () -> p("devops send", call(HttpMethod.POST, "/api/atmc/v1/devops/sendApiErrorInfoMq", ALICE, Map.of("tenantId", "t_i14"))));
        tryit("apc", () -> p("apc", call(HttpMethod.POST, "/api/atmc/v1/repair/apc/data", ALICE, List.of(Map.of("backlogId", 1)))));
        tryit("apc hand", () -> p("apc hand", call(HttpMethod.POST, "/api/atmc/v1/repair/apc/dataByHand", ALICE, List.of(Map.of("backlogId", 1)))));
        tryit("repair expire", () -> p("repair expire", call(HttpMethod.POST, "/api/atmc/v1/data/expire/recover", ALICE, Map.of("tenantId", "t_i14", "projectCardId", 1, "backlogIds", List.of(1)))));
        tryit("repair upd", () -> p("repair upd", call(HttpMethod.POST, "/api/atmc/v1/data/taskcard/update", ALICE, Map.of("backlogId", 1, "targetTenantId", "x", "performerId", "u", "performerName", "n"))));
        tryit("repair tc", () -> p("repair tc", call(HttpMethod.POST, "/api/atmc/v1/data/taskcard/forceclose", ALICE, Map.of("tenantId", "athena_demo", "backLogId", 7404))));
        tryit("repair pc", () -> p("repair pc", call(HttpMethod.POST, "/api/atmc/v1/data/projectcard/forceclose", ALICE, Map.of("tenantId", "athena_test", "projectCardId", 7001))));
        tryit("mq send", () -> p("mq send", call(HttpMethod.POST, "/api/test1/ptm/mq/send", ALICE, Map.of("x", 1))));
    }
}
