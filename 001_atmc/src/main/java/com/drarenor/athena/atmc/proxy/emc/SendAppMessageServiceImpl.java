package com.drarenor.athena.atmc.proxy.emc;

import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import org.springframework.stereotype.Service;

@Service
public class SendAppMessageServiceImpl implements SendAppMessageService {

    @Override
    public void sendAppMessage(String obj, String topic, String targetTenantId, AppMessageDTO dto) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
