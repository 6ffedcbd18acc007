/*
 * Takes a list of notice DTOs on one POST endpoint and forwards it with the caller to
 * NoticeProxyInfoService.sendMessage, replying with an empty OK wrapper.
 */
package com.drarenor.athena.atmc.notice.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.notice.model.NoticeProxyInfoDTO;
import com.drarenor.athena.atmc.notice.service.NoticeProxyInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/proxy/notice")
public class NoticeProxyInfoController {

    @Autowired
    private NoticeProxyInfoService noticeProxyInfoService;

    /**
     * 公域 站内信报警
     * @return
     */
    @PostMapping("/sendMessage")
    public ResponseEntity<?> sendMessage(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                         @RequestBody List<NoticeProxyInfoDTO> noticeProxyInfoDTOList){
        // OK is returned only if this call completes; an exception from the service propagates
        // instead.
        noticeProxyInfoService.sendMessage(user, noticeProxyInfoDTOList);
        return ResponseEntityWrapper.wrapperOk();
    }
}
