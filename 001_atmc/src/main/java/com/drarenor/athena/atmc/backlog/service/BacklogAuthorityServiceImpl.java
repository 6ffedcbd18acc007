package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import org.springframework.stereotype.Service;

@Service
public class BacklogAuthorityServiceImpl implements BacklogAuthorityService {

    @Override
    public void validateSubmitIdentity(AuthoredUser authoredUser, Long workitemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void validatePtmSubmitIdentity(AuthoredUser authoredUser, Long workitemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean isProxy(AuthoredUser authoredUser , String targetUserId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void validatePtmProjectSubmitIdentity(AuthoredUser authoredUser, Long workitemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
