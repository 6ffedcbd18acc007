package com.drarenor.athena.atmc.notice;

import org.springframework.stereotype.Component;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

@Component
public class NoticeMessageUtil {

    public Integer checkSendType(Long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void sendNoticeWithMail(AuthoredUser arg0, MessageDO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void sendRemindNotice(AppMessageDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
