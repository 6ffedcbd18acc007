/*
 * Exposes two POST endpoints, each reachable under a plain and an "/open/" path. They differ only
 * in the channel tag, "sendMessage" or "sendEmail", passed with the caller and body to
 * NoticeEocInfoService.sendMessageOrEmail. Both answer with an empty OK wrapper.
 */
package com.drarenor.athena.atmc.notice.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.notice.model.NoticeEocInfoDTO;
import com.drarenor.athena.atmc.notice.service.NoticeEocInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/eoc/notice")
public class NoticeEocInfoController {

    @Autowired
    private NoticeEocInfoService noticeEocInfoService;

    /**
     * 私域 站内信报警
     * @return
     */
    @PostMapping({"/sendMessage","/open/sendMessage"})
    public ResponseEntity<?> sendMessage(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                         @RequestBody NoticeEocInfoDTO noticeEocInfoDTO){
        // The reply is OK once the service returns; any exception it throws propagates instead of
        // this response.
        noticeEocInfoService.sendMessageOrEmail(user, noticeEocInfoDTO, "sendMessage");
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 私域 邮件通知报警
     * @return
     */
    @PostMapping({"/sendEmail", "/open/sendEmail"})
    public ResponseEntity<?> sendEmail(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                       @RequestBody NoticeEocInfoDTO noticeEocInfoDTO){
        // The tag string is the only thing telling the shared service method to send email instead
        // of an in-site message.
        noticeEocInfoService.sendMessageOrEmail(user, noticeEocInfoDTO, "sendEmail");
        return ResponseEntityWrapper.wrapperOk();
    }
}
