/*
 * Exposes two backlog reply endpoints: a POST that invites from a JSON map and a GET that resends
 * by backlog id. Each handler checks the backlog id with AnalysisEngineTypeUtils.isPtm against the
 * bpmActivityWorkitem table. It then delegates to one of two injected services with the same
 * method signatures and wraps the returned ReplyTaskMessageDTO in an OK response.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.impl.BpmReplyBacklogService;
import com.drarenor.athena.atmc.backlog.impl.ReplyBacklogService;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/backlog")
public class ReplyBacklogController {

    private static final Logger log = LoggerFactory.getLogger(ReplyBacklogController.class);

    /**
     * Receives both calls when isPtm returns true; bpmReplyBacklogService receives them when it
     * returns false.
     */
    @Autowired
    private ReplyBacklogService replyBacklogService;
    @Autowired
    private BpmReplyBacklogService bpmReplyBacklogService;

    /**
     * 任务邀请
     */
    @PostMapping("/reply/invite")
    ResponseEntity<?> replyTaskInvite(@RequestBody Map map,
                                      @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        ReplyTaskMessageDTO data;
        // MapUtils.getLong yields null when backlogId is absent and converts a numeric string, so
        // the body's backlogId key picks the service. The whole map and the user, which may be
        // null because the attribute is optional, are passed on unchanged.
        if(AnalysisEngineTypeUtils.isPtm(MapUtils.getLong(map, "backlogId"), FlowEngineTableEnum.bpmActivityWorkitem)) {
            data = replyBacklogService.replyTaskInvite(map, user);
        } else {
            data = bpmReplyBacklogService.replyTaskInvite(map, user);
        }
        return ResponseEntityWrapper.wrapperOk(data);
    }

    /**
     * 任务重发
     */
    @GetMapping("/reply/resend/{backlogId}")
    ResponseEntity<?> replyTaskResendTask(@PathVariable("backlogId") long backlogId,
                                          @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        ReplyTaskMessageDTO data;
        // Routes the same way as the invite endpoint, but the id is a primitive long bound from
        // the path, so it is never null here.
        if(AnalysisEngineTypeUtils.isPtm(backlogId, FlowEngineTableEnum.bpmActivityWorkitem)) {
            data = replyBacklogService.replyTaskResendTask(backlogId, user);
        } else {
            data = bpmReplyBacklogService.replyTaskResendTask(backlogId, user);
        }
        return ResponseEntityWrapper.wrapperOk(data);
    }
}
