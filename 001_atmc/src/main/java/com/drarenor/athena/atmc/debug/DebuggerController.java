/*
 * Exposes two read-only GET endpoints that return debugger data for a single task work item or a
 * single project. Each endpoint hands the work to its own debugger service and wraps whatever
 * object comes back in a success response.
 */
package com.drarenor.athena.atmc.debug;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.debug.impl.ProjectDebuggerService;
import com.drarenor.athena.atmc.debug.impl.TaskDebuggerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/debugger")
public class DebuggerController {

    @Autowired
    private TaskDebuggerService taskDebuggerService;

    @Autowired
    private ProjectDebuggerService projectDebuggerService;



    /**
     * The auth user attribute is optional, so user can be null here and is passed on to the
     * service unchanged. The service result goes back untyped inside the wrapper.
     */
    @GetMapping("/task/{workitemId}")
    ResponseEntity<?> getTaskDebugger(@PathVariable("workitemId")long workitemId,
                                      @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user
    ){
        Object r = taskDebuggerService.getTaskDebugger(workitemId,user);
        return ResponseEntityWrapper.wrapperOk(r);
    }

    /**
     * Same shape as the task endpoint, but keyed by the project's SQL id and answered by the
     * project debugger service.
     */
    @GetMapping("/project/{projectSqlId}")
    ResponseEntity<?> getProjectDebugger(@PathVariable("projectSqlId")long projectSqlId,
                                         @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user
    ){
        Object r = projectDebuggerService.getProjectDebugger(projectSqlId,user);
        return ResponseEntityWrapper.wrapperOk(r);
    }
}
