/*
 * Drives the home search endpoint over HTTP against rows seeded into the tenant's card index
 * table. The assertions cover which cards come back, in what order, and with which type and engine
 * labels. They also check that the search term is written once into the user's history and that
 * platform entries are matched by name. Each test builds its word from id(), so index rows left by
 * other tests cannot match.
 */
package com.drarenor.athena.atmc.search;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The home search over the user's indexed projects and tasks (of both engines) and the platform's entries. */
class IndexSearchControllerTest extends AtmcTestBase {

    /**
     * The endpoint takes a JSON body whose name is the search word and whose optional type narrows
     * the result.
     */
    private static final String S = "/api/atmc/v1/search/result";

    /** An index row: the card of the type (0 task, 1 project) whose text holds the word, of the performer. */
    private void index(int cardType, long cardId, String performer, String text) {
        // card_type 1 marks a project card and 0 a task card; tenantRow writes the row into the
        // named tenant's data.
        tenantRow("athena_test", "task_workitem_message", "card_type", cardType, "card_id", cardId, "performer_id", performer, "content", text);
    }

    @Test
    void indexedProjectsAndTasksOfBothEnginesAreFoundAndTheSearchIsRecorded() {
        String word = "kw" + id();
        Flow f = flow("athena_test", "u_alice");
        index(1, f.taskId, "u_alice", "project " + word);
        index(0, f.workitemId, "u_alice", "audit " + word);
        // Card 7402 is not built by flow(), so it comes back labelled TaskEngine, while the flow's
        // two cards are FlowEngine.
        index(0, 7402, "u_alice", word + " delivery");
        // This row also holds the word but belongs to u_dave, so it must stay out of u_alice's
        // result.
        index(0, 7403, "u_dave", word);

        // The padding spaces around the word are trimmed before matching.
        JsonNode found = post(S, ALICE, Map.of("name", "  " + word + "  "));
        assertThat(found.findValuesAsText("code")).containsExactly(String.valueOf(f.taskId), String.valueOf(f.workitemId), "7402");
        // The result type is the reverse of the index card_type: the project indexed as 1 comes
        // back as 0, and the tasks indexed as 0 come back as 1.
        assertThat(found.findValuesAsText("type")).containsExactly("0", "1", "1");
        assertThat(found.findValuesAsText("engineType")).containsExactly("FlowEngine", "FlowEngine", "TaskEngine");
        // Asking for type 1 keeps the task cards only and drops the project card.
        assertThat(post(S, ALICE, Map.of("name", word, "type", 1)).findValuesAsText("code")).doesNotContain(String.valueOf(f.taskId));
        // Two searches carry the word, one padded and one with a type, yet only one history row
        // exists: the term is stored trimmed and only once.
        assertThat(jdbc.queryForObject("select count(1) from search_record where user_id = 'u_alice' and type = 'home-page-search' and term = ?",
                Integer.class, word)).isEqualTo(1);

        JsonNode entries = post(S, ALICE, Map.of("name", "采购"));
        // The entry word matches PD_PURCHASE and RPT_PURCHASE but not RPT_PURCHASE_DETAIL.
        assertThat(entries.findValuesAsText("code")).contains("PD_PURCHASE", "RPT_PURCHASE").doesNotContain("RPT_PURCHASE_DETAIL");
    }

    @Test
    void resultsOfAnAppTheUserMayNotUseAreLeftOut() {
        String word = "kw" + id();
        index(0, 7402, "u_dave", word);
        // u_dave's own indexed row is still dropped, because the app it belongs to is not his to
        // use.
        assertThat(post(S, "tok-dave", Map.of("name", word))).isEmpty();
        // blank words search nothing and record nothing
        assertThat(post(S, ALICE, Map.of("name", "   "))).isEmpty();
    }
}
