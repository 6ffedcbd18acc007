/*
 * Posts lists of repair data to the by-hand and automatic endpoints and reads back the notices
 * that the ABT host at RemoteHosts.PORT recorded, filtered by a batch tag unique to each test. The
 * by-hand path splits the list into chunks of at most 50 and sends them as type 2, the automatic
 * path sends the list whole as type 1, and an empty list sends nothing on either path.
 */
package com.drarenor.athena.atmc.repair;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** The data waiting for repair is handed to ABT, whole (type 1) or by hand in batches of 50 (type 2). */
class RepairApcDataControllerTest extends AtmcTestBase {

    @Test
    void byHandTheDataGoesToAbtInBatchesOfFiftyAndAutomaticallyAsOneList() {
        // A unique batch tag picks this test's notices out of all those the host has recorded.
        String batch = "apc-" + id();
        List<Map<String, Object>> list = IntStream.range(0, 120).mapToObj(i -> Map.<String, Object>of("batch", batch, "backlogId", i))
                .collect(Collectors.toList());

        post("/api/atmc/v1/repair/apc/dataByHand", ALICE, list);
        post("/api/atmc/v1/repair/apc/data", ALICE, list.subList(0, 3));

        List<JsonNode> notices = notices(batch);
        // 120 rows by hand give chunks of 50, 50 and 20 rows, in that order, and the later
        // automatic call adds one type 1 notice of 3 rows after them.
        assertThat(notices).extracting(notice -> notice.path("type").asText() + ":" + notice.path("list").size())
                .containsExactly("2:50", "2:50", "2:20", "1:3");
        // Index 19 of the third chunk is row 100 + 19 = 119, so splitting kept the list's order.
        assertThat(notices.get(2).path("list").get(19).path("backlogId").asInt()).isEqualTo(119);
        // The automatic notice carries the caller's tenant, athena_test.
        assertThat(notices.get(3).path("tenantId").asText()).isEqualTo("athena_test");
    }

    @Test
    void anEmptyListSendsNothing() {
        // All notices are counted because an empty list has no batch to filter by; an unchanged
        // count after both calls means nothing was sent.
        int before = notices(null).size();
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/repair/apc/data", ALICE, Collections.emptyList()).path("status").asInt()).isEqualTo(200);
        assertThat(call(HttpMethod.POST, "/api/atmc/v1/repair/apc/dataByHand", ALICE, new ArrayList<>()).path("status").asInt()).isEqualTo(200);
        assertThat(notices(null)).hasSize(before);
    }

    /** The notices the ABT stand-in got, of that batch (all when null). */
    private List<JsonNode> notices(String batch) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", ALICE);
        JsonNode all = rest.exchange("http://127.0.0.1:" + RemoteHosts.PORT + "/abt/api/abt/v1/repair/apc/notices", HttpMethod.GET,
                new HttpEntity<>(headers), JsonNode.class).getBody();
        // A notice belongs to the batch of its first row; a null batch keeps every notice.
        return StreamSupport.stream(all.spliterator(), false)
                .filter(notice -> batch == null || batch.equals(notice.path("list").path(0).path("batch").asText())).collect(Collectors.toList());
    }
}
