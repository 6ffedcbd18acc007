/*
 * Seeds search_record rows directly and reads them back through the record endpoint, checking the
 * order, paging, deletion by id or type, and that each user sees and deletes only their own rows.
 * The second test instead fills the history through the home search itself, to show how many terms
 * it keeps and that repeats are not duplicated.
 */
package com.drarenor.athena.atmc.search;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The user's search history: newest first, a page at a time, deleted one by one or by type. */
class SearchRecordControllerTest extends AtmcTestBase {

    private static final String R = "/api/atmc/v1/search/record";

    /**
     * Writes the row with an explicit modify_date, which fixes the newest-first order, and returns
     * its id so it can be deleted by id.
     */
    private long record(String user, String type, String term, String modified) {
        long id = id();
        insert("search_record", "id", id, "tenant_id", "athena_test", "user_id", user, "type", type, "term", term, "modify_date", modified);
        return id;
    }

    @Test
    void historyIsPagedNewestFirstAndDeletedOnlyForItsOwner() {
        // A fresh type per run keeps records from other tests out of every page and every delete.
        String type = "i9-" + id();
        long old = record("u_alice", type, "old", "2024-01-01");
        record("u_alice", type, "mid", "2024-01-02");
        record("u_alice", type, "new", "2024-01-03");
        long bobs = record("u_bob", type, "bob", "2024-01-04");

        // With pageSize 2, page one holds the two newest terms (new, mid) and page two the
        // remaining one (old).
        assertThat(get(R + "?type=" + type + "&pageSize=2", ALICE).findValuesAsText("term")).containsExactly("new", "mid");
        assertThat(get(R + "?type=" + type + "&pageNum=2&pageSize=2", ALICE).findValuesAsText("term")).containsExactly("old");
        assertThat(post(R + "/deleteById", ALICE, Map.of("id", old)).asInt()).isEqualTo(1);
        // Deleting u_bob's record as u_alice removes nothing and returns 0.
        assertThat(post(R + "/deleteById", ALICE, Map.of("id", bobs)).asInt()).isZero();
        // pageNum 0 and pageSize 0 still give a page holding both remaining records.
        assertThat(get(R + "?type=" + type + "&pageNum=0&pageSize=0", ALICE).findValuesAsText("term")).containsExactly("new", "mid");
        // Deleting by type removes only u_alice's two remaining rows, as the next check on u_bob's
        // list confirms.
        assertThat(post(R + "/deleteByType", ALICE, Map.of("type", type)).asInt()).isEqualTo(2);
        assertThat(get(R + "?type=" + type, BOB).findValuesAsText("term")).containsExactly("bob");
        // An empty type deletes nothing.
        assertThat(post(R + "/deleteByType", ALICE, Map.of("type", "")).asInt()).isZero();
    }

    @Test
    void homeSearchesKeepTheSixLatestTermsOnceEach() {
        List<String> terms = new ArrayList<>();
        // Seven distinct terms go in; then the last one is searched again.
        for (int i = 0; i < 7; i++) {
            terms.add("t" + i + "-" + id());
            post("/api/atmc/v1/search/result", BOB, Map.of("name", terms.get(i)));
        }
        post("/api/atmc/v1/search/result", BOB, Map.of("name", terms.get(6)));
        JsonNode history = get(R + "?type=home-page-search&pageSize=10", BOB);
        // The history keeps terms 1 to 6: the oldest is dropped and the repeated term appears
        // once.
        assertThat(history.findValuesAsText("term")).containsExactlyInAnyOrderElementsOf(terms.subList(1, 7));
    }
}
