/*
 * Exposes task-backlog history over HTTP POST, with each handler passing the JSON body, read as a
 * map, to TaskBacklogHistoryService and wrapping the outcome with ResponseEntityWrapper. A third
 * endpoint returns a localized message through MessageUtils, which it looks up lazily from the
 * Spring context.
 */
package com.drarenor.athena.atmc.history.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.history.service.TaskBacklogHistoryService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/taskBacklog/history")
public class TaskBacklogHistoryController {

    @Autowired
    private TaskBacklogHistoryService historyService;
    /**
     * Static and not injected, so the static test handler can reach it; it stays null until that
     * handler's first call fills it.
     */
    private static MessageUtils messageUtils;

    /**
     * 查询待办事项历史记录
     * */
    @PostMapping(value = {"/findTaskBacklogH","/open/findTaskBacklogH"})
    public ResponseEntity<?> findTaskBacklogH(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                              @RequestBody Map<String, Object> paramMap) {
        // The user attribute is optional here, so the service may receive null, for instance on
        // the open path.
        return ResponseEntityWrapper.wrapperOk(historyService.findTaskBacklogH(user, paramMap));
    }

    @PostMapping(value = "/closedMainTask")
    public ResponseEntity<?> closedMainTask(@RequestBody Map<String, Object> paramMap) {
        // The service returns nothing; an empty OK body is sent only after it finishes, and any
        // exception it throws skips the response.
        historyService.closedMainTask(paramMap);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 查询国际化语言
     * */
    @PostMapping("/test")
    public static ResponseEntity<?> test(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The static handler cannot use injected fields, so the bean is fetched once from the
        // context and cached for later calls.
        if(messageUtils == null){
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        String message = String.format(messageUtils.getMessage("exception.task.id.not.empty"), 1234);
        return ResponseEntityWrapper.wrapperOk(message);
    }

}
