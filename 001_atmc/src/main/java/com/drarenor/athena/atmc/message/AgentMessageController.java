/*
 * Exposes two POST endpoints under /api/atmc/v1/message/agent that turn an agent-setting request
 * into a RecordAgentChangeMsgEvent on Guava's asynchronous event bus. The change endpoint tags the
 * event ADD and the clear endpoint tags it DELETE, and each event carries the current
 * authenticated user. Both endpoints return the OK wrapper right after posting, without waiting
 * for subscribers.
 */
package com.drarenor.athena.atmc.message;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.domain.AgentChangeDTO;
import com.drarenor.athena.atmc.message.eventbus.event.RecordAgentChangeMsgEvent;
import com.google.common.eventbus.AsyncEventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/*
    通知中心控制层
 */
@RestController
@RequestMapping("/api/atmc/v1")
public class AgentMessageController {

    @Autowired
    private AsyncEventBus eventBus;


    /**
     * 发布代理设置变更事件（新增）。
     */
    @PostMapping("/message/agent/change")
    public ResponseEntity<?> changeAgentSetting(@RequestBody AgentChangeDTO agentChangeDTO) {
        // The user is captured here and carried inside the event, so subscribers receive it
        // without reading the auth context themselves.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The operator type travels as the enum's name string, so subscribers must match on
        // OperatorType names.
        eventBus.post(new RecordAgentChangeMsgEvent(OperatorType.ADD.name(), agentChangeDTO, authoredUser));
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Follows the same flow as changeAgentSetting but posts the DELETE operator type.
     */
    @PostMapping("/message/agent/clear")
    public ResponseEntity<?> clearAgentSetting(@RequestBody AgentChangeDTO agentChangeDTO) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        eventBus.post(new RecordAgentChangeMsgEvent(OperatorType.DELETE.name(), agentChangeDTO, authoredUser));
        return ResponseEntityWrapper.wrapperOk();
    }
}
