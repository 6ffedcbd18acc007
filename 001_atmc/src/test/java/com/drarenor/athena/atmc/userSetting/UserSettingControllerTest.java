package com.drarenor.athena.atmc.userSetting;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** J51: a user's personal settings and e-mail, kept by IAM. */
class UserSettingControllerTest extends AtmcTestBase {

    private JsonNode call(String token, HttpMethod method, String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return rest.exchange(url, method, new HttpEntity<>(body, headers), JsonNode.class).getBody().path("response");
    }

    @Test
    void aWrittenSettingIsReadBackAndOtherTenantsSeeNone() {
        JsonNode written = call("tok-dave", HttpMethod.POST, "/api/amtc/v1/userSetting/personalized/update",
                Map.of("catalogId", "home", "key", "theme", "value", "dark"));
        assertThat(written.asInt()).isEqualTo(1);

        JsonNode read = call("tok-dave", HttpMethod.GET, "/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home", null);
        assertThat(read.path("value").asText()).isEqualTo("dark");
        // Chen's tenant is not Dave's: IAM gives no setting of Dave there
        assertThat(call("tok-chen", HttpMethod.GET, "/api/amtc/v1/userSetting/personalized/query?key=theme&catalogId=home&userId=u_dave", null)
                .isMissingNode()).isTrue();

        assertThat(call("tok-dave", HttpMethod.GET, "/api/amtc/v1/userSetting/personalized/email", null).asText()).isEqualTo("dave@athena.test");
    }
}
