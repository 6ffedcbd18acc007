package com.drarenor.athena.atmc.http.restful.aim.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class AimServiceImpl implements AimService {

    @Override
    public void batchSendMessageRemindToClient(Object arg0, Object arg1, List<AppMessageDTO> arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<String, Integer> deleteByTenant(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void message(AuthoredUser arg0, MessageDO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void saveNewMessage(AuthoredUser arg0, List<MessageBatchUserDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendMessageToClient(Object arg0, String arg1, List<String> arg2, MessageDO arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendMsgRemindToClient(String arg0, String arg1, String arg2, AppMessageDTO arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
