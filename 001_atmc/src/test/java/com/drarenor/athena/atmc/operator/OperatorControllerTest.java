/*
 * Records an operation for BOB twice and reads it back, checking that the later operation replaces
 * the earlier one, a time is set, and one trace row holds it. The delete first clears BOB's row,
 * so the single-row check proves both adds share a row.
 */
package com.drarenor.athena.atmc.operator;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The last operation of each user, kept in one trace row. */
class OperatorControllerTest extends AtmcTestBase {

    @Test
    void theLastOperationOfTheUserIsKeptInItsOneRow() {
        jdbc.update("delete from operator_trace where tenant_id = 'athena_test' and operator_id = 'u_bob'");
        post("/api/atmc/v1/operator/add", BOB, Map.of("operation", "open-" + id()));
        assertThat(get("/api/atmc/v1/operator/get", BOB).path("lastOperatorTime").isNull()).isFalse();
        String last = "close-" + id();
        post("/api/atmc/v1/operator/add", BOB, Map.of("operation", last));
        assertThat(get("/api/atmc/v1/operator/get", BOB).path("operation").asText()).isEqualTo(last);
        assertThat(get("/api/atmc/v1/operator/get", BOB).path("lastOperatorTime").isNull()).isFalse();
        assertThat(jdbc.queryForList("select operator_name from operator_trace where tenant_id = 'athena_test' and operator_id = 'u_bob'",
                String.class)).containsExactly("Bob");

        // A virtual user token gets nothing back.
        assertThat(get("/api/atmc/v1/operator/get", "tok-virtual-demo").isMissingNode()).isTrue();
    }
}
