/*
 * Caches a BI query condition under a hash code and reads it back as a request ready to send. The
 * cache call returns the hash and the report's resId, the read returns the body with its headers
 * and context, and clear empties the entry. The entry lives in Redis under atmc:BI:CONDITION:
 * followed by the hash, which the test inspects directly through StringRedisTemplate to check its
 * expiry. The second test builds the cached condition from a report's general condition page
 * instead of an action.
 */
package com.drarenor.athena.atmc.report;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** A report query's condition cached behind a short address. */
class ReportConditionCacheControllerTest extends AtmcTestBase {

    private static final String BI = "/api/atmc/v1/bi/";

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void aConditionIsCachedReadAndCleared() throws Exception {
        // actionParams lists which fields of purchase_query are kept, and qty carries
        // stringToNumberConverter, so its string "5" must come back as a number.
        Map<String, Object> action = Map.of("serviceId", Map.of("tenant_id", "athena_test"), "invokeType", "sync",
                "executeContext", Map.of("tmActivityId", "RPT_PURCHASE", "businessUnit", Map.of("eoc_company_id", "C01")),
                "actionParams", List.of(Map.of("name", "purchase_query.orderNo"), Map.of("name", "purchase_query.qty", "typeConverter", "stringToNumberConverter")));
        JsonNode cached = post(BI + "data/cache", ALICE, Map.of("action", action,
                "data", Map.of("purchase_query", List.of(Map.of("orderNo", "PO-1", "qty", "5", "note", "x")), "uiBotFilled", List.of(Map.of()))));
        String hash = cached.path("hashCode").asText();
        assertThat(cached.path("resId").asText()).isEqualTo("res-purchase");
        // An expiry between 1 and 3600 seconds shows that the key was written with a time to live;
        // getExpire gives -1 for a key with no expiry and -2 for a missing key.
        assertThat(redis.getExpire("atmc:BI:CONDITION:" + hash)).isBetween(1L, 3600L);

        JsonNode data = get(BI + "data/cache/" + hash, ALICE);
        // The body is JSON held as text, so it is parsed again to reach std_data.parameter.
        JsonNode parameter = new ObjectMapper().readTree(data.path("body").asText()).path("std_data").path("parameter");
        // only the action's parameters are kept, converted; uiBot's own data is dropped
        JsonNode row = parameter.path("purchase_query").get(0);
        assertThat(row.path("qty").isInt()).isTrue();
        assertThat(row.path("orderNo").asText()).isEqualTo("PO-1");
        assertThat(row.has("note")).isFalse();
        assertThat(parameter.has("uiBotFilled")).isFalse();
        // The rest of the cached request comes from the action and the caller: the sync invoke
        // type, ALICE's token, the business unit from executeContext and the caller's user id.
        assertThat(data.path("sync").asBoolean()).isTrue();
        assertThat(data.path("headers").path("token").asText()).isEqualTo(ALICE);
        assertThat(data.path("businessUnit").path("eoc_company_id").asText()).isEqualTo("C01");
        assertThat(data.path("extendParas").path("userId").asText()).isEqualTo("u_alice");

        assertThat(get(BI + "data/cache/" + hash + "/clear", ALICE).asBoolean()).isTrue();
        // After clear, a read of the same hash still answers, but with a null body.
        assertThat(get(BI + "data/cache/" + hash, ALICE).path("body").isNull()).isTrue();
    }

    /** The report's current page of the general condition is what gets cached. */
    @Test
    void theReportPageOfAConditionIsCached() throws Exception {
        JsonNode cached = post(BI + "open/data/condition/cache", ALICE, Map.of("htmlCode", "RPT_PURCHASE", "sysCode", "TD_APPROVE",
                "type", 2, "dataSourceId", "orders", "mainControlVal", List.of(Map.of("orderNo", "PO-7"))));
        assertThat(cached.path("resId").asText()).isEqualTo("res-purchase");
        JsonNode data = get(BI + "data/cache/" + cached.path("hashCode").asText(), ALICE);
        JsonNode row = new ObjectMapper().readTree(data.path("body").asText()).path("std_data").path("parameter").path("purchase_query").get(0);
        assertThat(row.path("orderNo").asText()).isEqualTo("PO-7");
        // Only mainControlVal's orderNo goes into the row, and company, which the task page in the
        // report tests fills as C01, is absent here.
        assertThat(row.has("company")).isFalse();
    }
}
