/*
 * Exercises the business-key index endpoints under /api/atmc/v1/bk. The first test writes an
 * orderNo into a flow card's activity data, indexes the card, finds it by that key, derives keys
 * from given data, and creates and drops an index. The second test calls the repair endpoint twice
 * and reads the bk_task_activity row it leaves behind. Order numbers carry a fresh id, so a key
 * search matches only this run's card.
 */
package com.drarenor.athena.atmc.dataUniformity.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The business-key index of task cards. */
class BkTaskActivityControllerTest extends AtmcTestBase {

    private static final String BK = "/api/atmc/v1/bk";

    @Test
    void lackingCardsAreIndexedByTheKeysOfTheirDataAndFoundByThem() {
        Flow f = flow("athena_test", "u_alice");
        String orderNo = "PO-" + id();
        // The key must be in the activity's data before indexing, because the entry's
        // searchContent is built from it (checked below as orderNo:<value>).
        jdbc.update("update bpm_activity set data = ? where id = ?", "{\"orderNo\":\"" + orderNo + "\",\"qty\":1}", f.activityId);
        Map<String, Object> lack = Map.of("tenantId", "athena_test", "tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE", "cardIds", List.of(f.workitemId));
        // The first call lists the card under inserted. The repeated call just below depends on
        // the row this call creates.
        assertThat(post(BK + "/insertLackDataByParam", ALICE, lack).path("inserted").path(0).asLong()).isEqualTo(f.workitemId);
        // a card indexed already is left as it is
        assertThat(post(BK + "/insertLackDataByParam", ALICE, lack).path("skipped").path(0).asLong()).isEqualTo(f.workitemId);

        JsonNode found = post(BK + "/selectByParam", ALICE, Map.of("param", Map.of("orderNo", orderNo), "type", "workitem"));
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("cardId").asLong()).isEqualTo(f.workitemId);
        assertThat(found.path(0).path("searchContent").asText()).isEqualTo("orderNo:" + orderNo);
        // The same key with type task finds nothing, so the search is narrowed by card type and a
        // workitem entry never answers a task query.
        assertThat(post(BK + "/selectByParam", ALICE, Map.of("param", Map.of("orderNo", orderNo), "type", "task"))).isEmpty();

        JsonNode keys = post(BK + "/getTmBusinessKey2", ALICE, Map.of("tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE",
                "bpmData", Map.of("orderNo", "A", "qty", 3)));
        // Only orderNo comes back as a key field; qty is in bpmData too but is not part of the
        // key. The entity name is returned for the PD_PURCHASE/TD_APPROVE pair.
        assertThat(keys.findValuesAsText("orderNo")).containsExactly("A");
        assertThat(keys.path(0).path("entityName").asText()).isEqualTo("purchase_order");
        // data without the key field has no business key
        assertThat(post(BK + "/getTmBusinessKey2", ALICE, Map.of("tmTaskId", "PD_PURCHASE", "tmActivityId", "TD_APPROVE",
                "bpmData", Map.of("qty", 3)))).isEmpty();

        // Creation and deletion are each checked only by status 200. Dropping the same name right
        // after leaves the table's indexes as they were for later runs.
        assertThat(call(HttpMethod.POST, BK + "/insertIndex", ALICE, Map.of("insertIndexFields", List.of("entityName"), "insertIndexName", "i10_entity"))
                .path("status").asInt()).isEqualTo(200);
        assertThat(call(HttpMethod.POST, BK + "/deleteIndex", ALICE, Map.of("deleteIndexName", "i10_entity")).path("status").asInt()).isEqualTo(200);
    }

    @Test
    void theFixedRepairRecordIsWrittenOnceAndThenUpdated() {
        // The endpoint is called twice to show that the second call updates rather than adds.
        // queryForMap throws if more than one row matches the card id.
        post(BK + "/update", ALICE, null);
        post(BK + "/update", ALICE, null);
        assertThat(jdbc.queryForMap("select different_data, entity_name, opt_type from bk_task_activity where tenant_id = 'athena_test'"
                + " and card_id = 392038295580672")).containsEntry("different_data", "测试更新").containsEntry("opt_type", "update");
    }
}
