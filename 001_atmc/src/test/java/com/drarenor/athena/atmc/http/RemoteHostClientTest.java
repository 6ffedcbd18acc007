package com.drarenor.athena.atmc.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RemoteHostClientTest extends AtmcTestBase {

    @Autowired
    private PtmService ptmService;

    @Test
    void aHostAnsweringAnErrorBecomesTheBusinessExceptionCallersCatch() {
        // project card 7001 belongs to athena_test: PTM refuses to close it for another tenant
        Map<String, Object> request = new HashMap<>();
        request.put("tenantId", "athena_demo");
        request.put("projectCardId", 7001L);

        BusinessException error = assertThrows(BusinessException.class, () -> ptmService.projectcardForceclose(request));

        assertEquals("404", error.getErrorCode());
        assertEquals("no project card 7001", error.getDescription());
    }
}
