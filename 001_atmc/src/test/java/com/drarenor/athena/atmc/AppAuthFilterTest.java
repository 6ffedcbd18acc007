/*
 * Checks that the auth filter turns the token and proxyToken headers into a user, both as a
 * request attribute and in AppAuthContextHolder. The test calls UserEchoController, which is
 * defined in this file, and compares the text it returns. A known token gives the user's id,
 * tenant sid and name, plus the proxy user's id. An unknown token gives neither.
 */
package com.drarenor.athena.atmc;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RestController;

class AppAuthFilterTest extends AtmcTestBase {

    private String call(String token, String proxyToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        // The header is left out when proxyToken is null, rather than sent empty.
        if (proxyToken != null) {
            headers.set("proxyToken", proxyToken);
        }
        return rest.exchange("/test/appcore/user", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    @Test
    void knownTokenGivesTheUserAndUnknownTokenNone() {
        // Alice's token with Chen's proxy token gives user id u_alice, tenant sid 10001, name
        // Alice and proxy user u_chen.
        assertThat(call(ALICE, "tok-chen")).isEqualTo("u_alice/10001/Alice/proxy=u_chen");
        // Neither token is known, so the attribute is absent and the context's user prints as
        // null.
        assertThat(call("tok-nobody", "tok-nobody")).isEqualTo("none:null");
    }
}

/** Reads the user the way the application's controllers do (top level, so that the scan finds it). */
@RestController
class UserEchoController {
    @GetMapping("/test/appcore/user")
    String user(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        AppAuthContext context = AppAuthContextHolder.getContext();
        // The attribute is optional, so with no user the method still answers with what the
        // context holds.
        if (user == null) {
            return "none:" + context.getAuthoredUser();
        }
        return user.getUserId() + "/" + user.getTenantSid() + "/" + context.getAuthoredUser().getUserName()
                + "/proxy=" + (context.getProxyAuthoredUser() == null ? null : context.getProxyAuthoredUser().getUserId());
    }
}
