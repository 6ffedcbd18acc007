package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ProcessProjectServiceImpl {

    public void closeProject(Map<String,Object> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
