package com.drarenor.athena.atmc.http.restful.aim;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import java.util.List;
import java.util.Map;

public interface AimService {

    void batchSendMessageRemindToClient(Object arg0, Object arg1, List<AppMessageDTO> arg2);

    Map<String, Integer> deleteByTenant(AuthoredUser arg0, String arg1);

    void message(AuthoredUser arg0, MessageDO arg1);

    void saveNewMessage(AuthoredUser arg0, List<MessageBatchUserDTO> arg1);

    void sendMessageToClient(Object arg0, String arg1, List<String> arg2, MessageDO arg3);

    void sendMsgRemindToClient(String arg0, String arg1, String arg2, AppMessageDTO arg3);
}
