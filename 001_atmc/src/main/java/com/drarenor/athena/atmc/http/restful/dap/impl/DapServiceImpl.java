package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.atmc.http.restful.dap.DapService;
import org.springframework.stereotype.Service;

@Service
public class DapServiceImpl implements DapService {

    @Override
    public Boolean createAuthorization(String arg0, String arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
