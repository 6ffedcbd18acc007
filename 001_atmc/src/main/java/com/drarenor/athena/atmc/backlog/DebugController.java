package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/atmc/v1/debug")
public class DebugController {

    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

    /** 获取backlog卡片信息 **/
    @GetMapping("/backlog/cardinfo/{workItemId}")
    ResponseEntity<?> getBacklogInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @PathVariable("workItemId") long workItemId){
        // The user request attribute is accepted but not passed on. The card is therefore looked
        // up by workItemId alone and returned exactly as the service produces it.
        TaskCardDTO backlogDTO = this.todoBacklogQueryService.getBacklogCardById(workItemId);
        return ResponseEntityWrapper.wrapperOk(backlogDTO);
    }
}
