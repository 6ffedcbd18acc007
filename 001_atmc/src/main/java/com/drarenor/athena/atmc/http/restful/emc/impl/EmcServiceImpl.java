package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.emc.EmcService;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class EmcServiceImpl implements EmcService {

    @Override
    public List<Map<String, Object>> getNoticesSettings(AuthoredUser arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
