package com.drarenor.athena.atmc;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

class AtmcApplicationTest extends AtmcTestBase {

    @Test
    void programAnswersOnItsPort() {
        ResponseEntity<String> answer = rest.getForEntity("/no-such-page", String.class);
        assertThat(answer.getStatusCodeValue()).isEqualTo(404);
        assertThat(answer.getBody()).contains("/no-such-page");
    }
}
