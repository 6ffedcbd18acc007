package com.drarenor.athena.atmc.userSetting;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** J51: a user's personal settings and e-mail, kept by IAM. */
class UserSettingControllerTest extends AtmcTestBase {

    @Test
    void aWrittenSettingIsReadBackAndOtherTenantsSeeNone() {
        JsonNode written = post("/api/amtc/v1/userSetting/personalized/update", "tok-dave",
                Map.of("catalogId", "home", "key", "theme", "value", "dark"));
        assertThat(written.asInt()).isEqualTo(1);

        JsonNode read = get("/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home", "tok-dave");
        assertThat(read.path("value").asText()).isEqualTo("dark");
        // Chen's tenant is not Dave's: IAM gives no setting of Dave there
        assertThat(get("/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home&userId=u_dave", "tok-chen")
                .isMissingNode()).isTrue();

        assertThat(get("/api/amtc/v1/userSetting/personalized/email", "tok-dave").asText()).isEqualTo("dave@athena.test");
    }
}
