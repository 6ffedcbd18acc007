/*
 * Creates a main task and a sub task that points at it, then asks for the sub task's routes per
 * composition id and switches which route is selected. A route is made on the first request for a
 * composition and numbered in order, and only the first starts out selected; asking again for the
 * same composition returns the same route. Changing the selection to a route that does not exist
 * returns false and leaves exactly one route selected.
 */
package com.drarenor.athena.atmc.route;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The routes of a main task, made per composition of a sub task, and the choice of the selected one. */
class RouteControllerTest extends AtmcTestBase {

    private static final String R = "/api/atmc/v1/route";

    @Test
    void eachCompositionGetsARouteOfTheMainTaskAndTheSelectionMoves() {
        long main = id();
        long sub = id();
        insert("task", "id", main, "tenant_id", "athena_test", "name", "Main");
        // main_task_id ties the sub task to main, and its routes are stored under that main task.
        insert("task", "id", sub, "tenant_id", "athena_test", "name", "Sub", "main_task_id", main);

        JsonNode first = get(R + "/getRouteByTaskId?taskId=" + sub + "&tmTaskId=PD_PURCHASE&compositionId=C1", ALICE);
        JsonNode second = get(R + "/getRouteByTaskId?taskId=" + sub + "&tmTaskId=PD_PURCHASE&compositionId=C2", ALICE);
        assertThat(first.path("mainTaskId").asLong()).isEqualTo(main);
        assertThat(first.path("selected").asBoolean()).isTrue();
        // routeOrder counts the main task's routes, so the second composition gets 2.
        assertThat(second.path("routeOrder").asInt()).isEqualTo(2);
        assertThat(second.path("selected").asBoolean()).isFalse();
        // Asking for C1 again finds the existing route instead of making a third.
        assertThat(get(R + "/getRouteByTaskId?taskId=" + sub + "&tmTaskId=PD_PURCHASE&compositionId=C1", ALICE).path("id").asLong())
                .isEqualTo(first.path("id").asLong());

        assertThat(get(R + "/change/selected?oldRouteId=" + first.path("id") + "&newRouteId=" + second.path("id"), ALICE).asBoolean()).isTrue();
        JsonNode routes = get(R + "/getRouteByMainTaskId?mainTaskId=" + main, ALICE);
        assertThat(routes.findValuesAsText("compositionId")).containsExactly("C1", "C2");
        // The selection has moved from C1 to C2, listed in composition order, with booleans given
        // as text.
        assertThat(routes.findValuesAsText("selected")).containsExactly("false", "true");
        // a route that does not exist leaves the selection as it is
        assertThat(get(R + "/change/selected?oldRouteId=" + second.path("id") + "&newRouteId=" + id(), ALICE).asBoolean()).isFalse();
        // Exactly one selected route remains after the failed change, the one chosen earlier.
        assertThat(jdbc.queryForObject("select count(1) from route where main_task_id = ? and selected = 1", Integer.class, main)).isEqualTo(1);
    }
}
