package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import org.springframework.stereotype.Service;

@Service
public class BpmBacklogActionCreateService {

    public Object getEditActions(AuthoredUser arg0, long arg1, Boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getMainEditActions(AuthoredUser arg0, long arg1, Boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getViewActions(long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
