package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ReassignMessageServiceImpl implements ReassignMessageService {

    @Override
    public void sendReassignExceptionMessage(List<Map> errorList, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
