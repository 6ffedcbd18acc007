package com.drarenor.athena.atmc.common.service.tenantToken;

import org.springframework.stereotype.Service;

@Service
public class TenantTokenServiceImpl implements TenantTokenService {

    @Override
    public String queryVirtualToken(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
