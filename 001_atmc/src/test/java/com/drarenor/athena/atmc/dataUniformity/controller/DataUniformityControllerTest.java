/*
 * Drives the /api/atmc/v1/dataUniformity endpoints. indexedCard gives a new flow card an orderNo
 * and indexes it, and the tests then look cards up by business key, read the card's pending
 * different data, and post repairs that write data back to flow-engine or PTM cards. In
 * bk_task_activity, type 0 marks a pending row and type 1 a synced one. PTM cards are addressed by
 * fixed backlog numbers (7401 to 7404) and work item numbers (7501 to 7504) whose data the
 * assertions expect PTM to return.
 */
package com.drarenor.athena.atmc.dataUniformity.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Finding and repairing cards whose data differs from other cards of the same business key. */
class DataUniformityControllerTest extends AtmcTestBase {

    private static final String DU = "/api/atmc/v1/dataUniformity";

    /** A flow-engine card of the order, indexed by its business key. */
    private Flow indexedCard(String orderNo) {
        Flow f = flow("athena_test", "u_alice");
        // insertLackDataByParam reads the keys from the activity's data, so orderNo has to be
        // written first.
        jdbc.update("update bpm_activity set data = ? where id = ?", "{\"orderNo\":\"" + orderNo + "\",\"qty\":1}", f.activityId);
        JsonNode inserted = post(DU + "/insertLackDataByParam", ALICE, Map.of("tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE",
                "cardIds", List.of(f.workitemId))).path("inserted");
        // Fails at once if the card was not indexed, so later lookups by orderNo have a row to
        // find.
        assertThat(inserted.path(0).asLong()).isEqualTo(f.workitemId);
        return f;
    }

    @Test
    void cardsOfABusinessKeyAndTheirPendingDifferentDataAreFound() {
        String orderNo = "PO-" + id();
        Flow f = indexedCard(orderNo);
        // businessKeys takes a list of key maps. Because the order number carries a fresh id,
        // exactly the one card indexed above matches.
        JsonNode cards = post(DU + "/queryCardListByBk", ALICE, Map.of("businessKeys", List.of(Map.of("orderNo", orderNo))));
        assertThat(cards).hasSize(1);
        assertThat(cards.path(0).path("cardId").asLong()).isEqualTo(f.workitemId);
        assertThat(cards.path(0).path("engineType").asText()).isEqualTo("bpm");
        assertThat(cards.path(0).path("performerId").asText()).isEqualTo("u_alice");

        JsonNode keys = post(DU + "/getBk", ALICE, Map.of("tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE",
                "bpmData", Map.of("orderNo", orderNo)));
        assertThat(keys.path(0).path("bkInfo").path("orderNo").asText()).isEqualTo(orderNo);

        // Two rows for the same card: the type 0 row is pending and the type 1 row is already
        // synced. Only the pending row's id may come back from queryDifferentDataByWorkitemId.
        long pending = tenantRow("athena_test", "bk_task_activity", "card_id", f.workitemId, "bk", "{\"orderNo\":\"" + orderNo + "\"}",
                "different_data", "{\"qty\":9}", "type", 0);
        tenantRow("athena_test", "bk_task_activity", "card_id", f.workitemId, "different_data", "{\"qty\":8}", "type", 1);
        JsonNode different = post(DU + "/queryDifferentDataByWorkitemId", ALICE, Map.of("workitemIds", List.of(f.workitemId)));
        assertThat(different.findValuesAsText("id")).containsExactly(String.valueOf(pending));

        JsonNode task = get(DU + "/queryDataUniformifyTask/" + f.workitemId, ALICE);
        // cards holds the card's current data (qty 1 from the activity), while differentData holds
        // the pending value qty 9. These are the two sides of a repair.
        assertThat(task.path("cards").path(0).path("data").path("qty").asInt()).isEqualTo(1);
        assertThat(task.path("differentData").path(0).path("differentData").asText()).isEqualTo("{\"qty\":9}");
    }

    @Test
    void theDataOfTaskEngineBacklogsComesFromPtm() {
        // Backlog 7401 is not a flow-engine work item, so its card (work item 7501) and its data
        // are read from PTM.
        JsonNode task = get(DU + "/queryDataUniformifyTask/7401", ALICE);
        assertThat(task.path("cards").path(0).path("workItemId").asLong()).isEqualTo(7501);
        assertThat(task.path("cards").path(0).path("data").path("orderNo").asText()).isEqualTo("PO-001");

        // Each backlog maps to one work item, in request order: 7401 to 7501 and 7402 to 7502.
        JsonNode submit = post(DU + "/queryDataUniformifyTaskSubmitData", ALICE, Map.of("backlogIds", List.of(7401, 7402)));
        assertThat(submit.findValuesAsText("workItemId")).containsExactly("7501", "7502");
    }

    @Test
    void differentDataIsTakenOverByTheCardsOfEachEngineAndMarkedSynced() {
        Flow f = indexedCard("PO-" + id());
        long pending = tenantRow("athena_test", "bk_task_activity", "card_id", f.workitemId, "different_data", "{\"qty\":9}", "type", 0);
        // One item per engine. The first names the flow card together with its pending row id. The
        // second names PTM card 7502 and has no id.
        JsonNode result = post(DU + "/update", ALICE, List.of(Map.of("id", pending, "cardId", f.workitemId, "differentData", "{\"qty\":9}"),
                Map.of("cardId", 7502, "differentData", "{\"orderNo\":\"PO-001\",\"state\":1}")));
        // total counts both items, and each engine reports its own updated card ids.
        assertThat(result.path("total").asInt()).isEqualTo(2);
        assertThat(result.path("bpmUpdated").path(0).asLong()).isEqualTo(f.workitemId);
        assertThat(result.path("ptmUpdated").path(0).asLong()).isEqualTo(7502);
        assertThat(jdbc.queryForObject("select data from bpm_activity where id = ?", String.class, f.activityId)).contains("\"qty\":9");
        // The repaired pending row has turned from type 0 to type 1.
        assertThat(jdbc.queryForObject("select type from bk_task_activity where id = ?", Integer.class, pending)).isEqualTo(1);

        // a PTM card's data is read from PTM: athena_demo's work item 7504 of order PO-900
        JsonNode lack = post(DU + "/insertLackDataByParam", "tok-chen", Map.of("tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE", "cardIds", List.of(7504)));
        // An earlier run may already have indexed 7504, so the card can come back under inserted
        // or under skipped. The missing side reads as 0, so the sum equals 7504 when exactly one
        // side holds it.
        assertThat(lack.path("inserted").path(0).asLong() + lack.path("skipped").path(0).asLong()).isEqualTo(7504);
        JsonNode ptmCards = post(DU + "/queryCardListByBk", "tok-chen", Map.of("businessKeys", List.of(Map.of("orderNo", "PO-900"))));
        assertThat(ptmCards.findValuesAsText("engineType")).contains("ptm");
        assertThat(ptmCards.findValuesAsText("backlogId")).contains("7404");

        // nothing to repair is refused
        assertThat(call(HttpMethod.POST, DU + "/update", ALICE, List.of()).path("status").asInt()).isEqualTo(500);
        // These two calls only have to answer; their effect is not asserted.
        post(DU + "/insertIndex", ALICE, Map.of("insertIndexFields", Map.of("cardId", -1)));
        post(DU + "/deleteIndex", ALICE, Map.of("deleteIndexName", "cardId_-1"));
    }
}
