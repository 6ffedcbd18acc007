/*
 * Tests two appcore utilities: that SnowflakeIdWorker hands out unique ids, strictly rising within
 * each thread, under concurrent use; and that JsonUtils round-trips a date-time, maps a user and a
 * generic list from JSON, and zeroes the values in a JSON object.
 */
package com.drarenor.athena.appcore.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class AppCoreRulesTest {

    public static class Stamp {
        public String name;
        public LocalDateTime at;
    }

    @Test
    void snowflakeIdsAreUniqueAndOrdered() throws Exception {
        // A concurrent set so all four threads can record ids; a duplicate across threads makes
        // add return false.
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> ordered = new java.util.ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread compares only against its own previous id: ids must rise within a
            // thread, not across threads.
            ordered.add(pool.submit(() -> {
                long last = 0;
                for (int i = 0; i < 20000; i++) {
                    long id = SnowflakeIdWorker.getInstance().newId();
                    // Fails on the first id not above the thread's last one or already seen in any
                    // thread.
                    if (id <= last || !ids.add(id)) {
                        return false;
                    }
                    last = id;
                }
                return true;
            }));
        }
        for (Future<Boolean> result : ordered) {
            // get waits for each thread and rethrows any exception raised in it.
            assertThat(result.get()).isTrue();
        }
        pool.shutdown();
        // 4 threads × 20000 ids = 80000 distinct ids.
        assertThat(ids).hasSize(80000);
    }

    @Test
    void jsonRoundTripKeepsValuesAndSkipsUnknownFields() {
        Stamp stamp = new Stamp();
        stamp.name = "n";
        stamp.at = LocalDateTime.of(2024, 3, 1, 8, 30, 15);
        // Serialises then parses back; only the date-time is compared, down to the second.
        Stamp back = JsonUtils.jsonToObject(JsonUtils.objectToString(stamp), Stamp.class);
        assertThat(back.at).isEqualTo(stamp.at);

        // tenantSid arrives as the JSON number 7 and must read as the long 7.
        AuthoredUser user = JsonUtils.jsonToObject("{\"userId\":\"u1\",\"tenantSid\":7,\"language\":\"en_US\"}", AuthoredUser.class);
        assertThat(user.getUserId()).isEqualTo("u1");
        assertThat(user.getTenantSid()).isEqualTo(7L);

        List<String> list = JsonUtils.jsonToObject("[\"a\",\"b\"]", new TypeReference<List<String>>() {});
        assertThat(list).containsExactly("a", "b");
        JSONObject data = JsonUtils.jsonToObject("{\"qty\":5,\"rows\":[{\"no\":\"A\"}]}", JSONObject.class);
        // Per the asserted output, the number becomes 0 and the string inside the array of objects
        // becomes empty; the set names the key "success", which this data does not contain.
        JsonUtils.setZeroJsonData(data, Set.of("success"));
        assertThat(JsonUtils.objectToString(data)).isEqualTo("{\"qty\":0,\"rows\":[{\"no\":\"\"}]}");
    }
}
