/*
 * Debug entry that publishes a posted map as an ADD message through SendMqMessageService and
 * echoes the map back.
 */
package com.drarenor.athena.atmc.proxy.mq;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;

@Controller
public class MqTestController {

    @Autowired
    private SendMqMessageService sendMqMessageService;

    @Deprecated
    public ResponseEntity<?> send(@RequestBody Map data, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The user attribute is optional; when it is absent the message simply carries no user
        // entry.
        sendMqMessageService.send("ADD", data, user );
        return ResponseEntity.ok(data);
    }
}
