/*
 * Covers three pressure endpoints: a purge of work item messages, a monitor of the EventBus pool,
 * and selects over the business-key index. The purge test seeds messages for a flow's task, its
 * work item and an unrelated card in a tenant named for the test, and expects only the unrelated
 * one to survive. The index test fills a collection named for the test through
 * BkTaskActivityService directly, then queries it by key conditions.
 */
package com.drarenor.athena.atmc.pressure;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Purge of the work item messages by project code, the EventBus executor monitor and the business-key index selects. */
class PressureTestControllerTest extends AtmcTestBase {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    @Test
    void thePurgeDeletesTheMessagesOfTheProjectsCardsOnly() {
        String tenant = "t_i14_pressure_" + id();
        Flow f = flow(tenant, "u_alice");
        long project = tenantRow(tenant, "task_workitem_message", "card_id", f.taskId);
        long workitem = tenantRow(tenant, "task_workitem_message", "card_id", f.workitemId);
        // This third message hangs on a card that is neither the flow's task nor its work item.
        long other = tenantRow(tenant, "task_workitem_message", "card_id", id());

        get("/api/atmc/v1/pressure/test?tenantId=" + tenant + "&projectCodeListStr=P9,P1", ALICE);

        // Only the unrelated message remains; the purge removed both the task and the work item
        // messages.
        assertThat(jdbc.queryForList("select id from task_workitem_message where id in (?, ?, ?)", Long.class, project, workitem, other))
                .containsExactly(other);
    }

    @Test
    void theMonitorShowsTheEventBusPool() {
        JsonNode pool = get("/api/atmc/v1/pressure/monitor/eventBus", ALICE);

        // Pool sizes come back as text: 4 core and 16 max.
        assertThat(pool.path("corePoolSize").asText()).isEqualTo("4");
        assertThat(pool.path("maxPoolSize").asText()).isEqualTo("16");
        assertThat(pool.path("threadPoolExecutor").asText()).contains("Running");
    }

    @Test
    void theIndexSelectsFindTheCardsHavingEveryKeyOfAnyCondition() {
        String collection = "t_i14_bk_" + id();
        // Each insert indexes one key map for one card: cards 11 and 12 share orderNo PO-1 as
        // workitem, and card 13 has PO-2 as project.
        bkTaskActivityService.insertOriBk(Collections.emptyList(), List.of(Map.of("orderNo", "PO-1", "line", "1")), 11L, collection, "workitem");
        bkTaskActivityService.insertOriBk(Collections.emptyList(), List.of(Map.of("orderNo", "PO-1", "line", "2")), 12L, collection, "workitem");
        bkTaskActivityService.insertOriBk(Collections.emptyList(), List.of(Map.of("orderNo", "PO-2", "line", "1")), 13L, collection, "project");
        String path = "/api/atmc/v1/pressure/selectByIndex?collectionName=" + collection;

        // Both keys must match, so only card 12 is found.
        JsonNode one = post(path, ALICE, Map.of("param", Map.of("orderNo", "PO-1", "line", "2")));
        // A partial condition matches every workitem card holding that key, here 11 and 12.
        JsonNode po1 = post(path, ALICE, Map.of("param", Map.of("orderNo", "PO-1"), "type", "workitem"));
        JsonNode any = post("/api/atmc/v1/pressure/selectByIndexes?collectionName=" + collection, ALICE,
                Map.of("type", "workitem", "bkInfo", List.of(Map.of("line", "2"), Map.of("orderNo", "PO-2"))));

        assertThat(one.findValuesAsText("cardId")).containsExactly("12");
        assertThat(po1.findValuesAsText("cardId")).containsExactlyInAnyOrder("11", "12");
        assertThat(any.findValuesAsText("cardId")).containsExactly("12");
    }
}
