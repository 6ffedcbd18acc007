/*
 * Asks the permission endpoints whether a user may use the app of a project definition, one code
 * per call or several codes at once.
 */
package com.drarenor.athena.atmc.permission;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Whether a user may use the app (ThemeMap) of a project definition, by the apps CAC authorised for the user. */
class AppPermissionControllerTest extends AtmcTestBase {

    @Test
    void onlyUsersAuthorisedForTheProjectsAppMayUseItAndAProjectWithoutAppIsOpen() {
        // ALICE asks on behalf of u_bob; PD_PURCHASE belongs to app APP_SCM, and Bob is allowed to
        // use it.
        JsonNode bob = post("/api/atmc/v1/permission/verifyAppPermission", ALICE, Map.of("userId", "u_bob", "type", "project",
                "code", "PD_PURCHASE"));
        assertThat(bob.path("appCode").asText()).isEqualTo("APP_SCM");
        assertThat(bob.path("appName").asText()).isEqualTo("供应链");
        assertThat(bob.path("hasAppPermission").asBoolean()).isTrue();

        JsonNode dave = post("/api/atmc/v1/permission/external/verifyAppPermission", ALICE, Map.of("userId", "u_dave", "type", "project",
                "codes", List.of("PD_SUPPLY", "PD_WITHOUT_APP")));
        // One result per requested code, in request order: u_dave is denied PD_SUPPLY, while
        // PD_WITHOUT_APP, a project with no app, is allowed.
        assertThat(dave).hasSize(2);
        assertThat(dave.path(0).path("hasAppPermission").asBoolean()).isFalse();
        assertThat(dave.path(1).path("code").asText()).isEqualTo("PD_WITHOUT_APP");
        assertThat(dave.path(1).path("hasAppPermission").asBoolean()).isTrue();
    }
}
