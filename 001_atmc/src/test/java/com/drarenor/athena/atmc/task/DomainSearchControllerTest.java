/*
 * Seeds business-key documents into the tenant's Mongo collection and posts domain searches
 * against them. The checks show which project or task cards come back, under which ids and codes,
 * and for which users. A search is either by field mappings or directly by the data's key names.
 * Every test uses a fresh order number, so documents from earlier runs do not match.
 */
package com.drarenor.athena.atmc.task;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpMethod;

/** The task or project card whose business key holds the values asked, if the user may open it. */
class DomainSearchControllerTest extends AtmcTestBase {

    private static final String D = "/api/atmc/v1/domain/search";

    /**
     * Bound to the business-key database; documents go into the collection named after the tenant
     * id.
     */
    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate bk;

    /** A business-key document of the tenant: the card (a task-engine project or work item) and its key orderNo. */
    private void key(String type, long cardId, String orderNo) {
        // bk holds the key values, and bkSearch holds an index string of the form orderNo:<value>.
        bk.insert(new Document("type", type).append("cardId", cardId).append("bk", new Document("orderNo", orderNo))
                .append("bkSearch", List.of(new Document("index", "orderNo:" + orderNo))), "athena_test");
    }

    /**
     * Builds the request body: the data to match, and a parameter holding the domain type, the
     * domain code and the search method.
     */
    private static Map<String, Object> request(String domainType, String domainCode, Map<String, Object> search, Map<String, Object> data) {
        return Map.of("data", data, "parameter", Map.of("domainType", domainType, "domainCode", domainCode, "domainSearch", search));
    }

    @Test
    void projectAndTaskCardsAreFoundByTheirBusinessKey() {
        String order = "PO-" + id();
        // One project card (7101) and two work items (7502, 7501) share the same order number.
        key("task", 7101, order);
        key("workitem", 7502, order);
        key("workitem", 7501, order);

        // The mapping reads the request data field no as the key field orderNo.
        Map<String, Object> byNo = Map.of("method", "withBK", "bkFieldMappings", List.of(Map.of("fieldName", "no", "bkFieldName", "orderNo")));
        JsonNode project = post(D, ALICE, request("project", "PD_PURCHASE", byNo, Map.of("no", order))).path("domainList");
        // The match on card 7101 comes back as domain 7001, the project behind it, not as the card
        // id.
        assertThat(project.path(0).path("domainId").asLong()).isEqualTo(7001);
        assertThat(project.path(0).path("domainType").asText()).isEqualTo("project");
        // The same key under another project code, PD_SUPPLY, finds nothing.
        assertThat(post(D, ALICE, request("project", "PD_SUPPLY", byNo, Map.of("no", order))).path("domainList")).isEmpty();

        // Without mappings, the data key orderNo is used as the key field itself. Work items 7502
        // and 7501 come back as tasks 7401 and 7402 with codes TD_APPROVE and TD_DELIVER, in
        // either order.
        JsonNode tasks = post(D, ALICE, request("task", "", Map.of("method", "withBK"), Map.of("orderNo", order))).path("domainList");
        assertThat(tasks.findValuesAsText("domainId")).containsExactlyInAnyOrder("7401", "7402");
        assertThat(tasks.findValuesAsText("domainCode")).containsExactlyInAnyOrder("TD_APPROVE", "TD_DELIVER");
    }

    @Test
    void aCardTheUserMayNotOpenOrAnUnknownDomainIsRefused() {
        String order = "PO-" + id();
        key("workitem", 7503, order);
        Map<String, Object> search = Map.of("method", "withBK");
        // Work item 7503 leads to a task u_alice may not open, so she gets status 500, while u_bob
        // is given task 7403.
        assertThat(call(HttpMethod.POST, D, ALICE, request("task", "", search, Map.of("orderNo", order))).path("status").asInt()).isEqualTo(500);
        assertThat(post(D, BOB, request("task", "", search, Map.of("orderNo", order))).path("domainList").path(0).path("domainId").asLong())
                .isEqualTo(7403);
        // An unknown domain type gives 500.
        assertThat(call(HttpMethod.POST, D, ALICE, request("report", "", search, Map.of("orderNo", order))).path("status").asInt()).isEqualTo(500);
        // A key that matches nothing gives an empty list rather than an error.
        assertThat(post(D, ALICE, request("task", "", search, Map.of("orderNo", "PO-none-" + id()))).path("domainList")).isEmpty();
    }
}
