package com.drarenor.athena.atmc.common.service.project;

import java.util.Map;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import org.springframework.stereotype.Service;

@Service
public class CommonProjectHandleService {

    public Map getProjectCardSelf(AuthoredUser arg0, long arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map getProjectCardSelfAbstract(AuthoredUser arg0, long arg1, boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
