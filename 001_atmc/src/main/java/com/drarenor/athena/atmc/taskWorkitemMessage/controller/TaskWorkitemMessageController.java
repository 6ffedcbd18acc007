/*
 * Exposes REST endpoints under /api/atmc/v1/taskActivityMessage, each of which hands its input
 * straight to TaskWorkitemMessageService and wraps the result in an OK response via
 * ResponseEntityWrapper. The search endpoints read the authenticated user from the optional
 * "digi-middleware-auth-user-data" request attribute, so the service may receive null. The update
 * endpoint takes no user.
 */
package com.drarenor.athena.atmc.taskWorkitemMessage.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.service.TaskWorkitemMessageService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/taskActivityMessage")
public class TaskWorkitemMessageController {

    @Autowired
    private TaskWorkitemMessageService taskWorkitemMessageService;


    /**
     * Passes the whole string map from the JSON body to updateByWorkitemIdOrtaskId and returns an
     * empty OK wrapper; no keys are checked here.
     */
    @PostMapping("/update")
   ResponseEntity<?> updateImportance(@RequestBody Map<String,String> paramMap){
        taskWorkitemMessageService.updateByWorkitemIdOrtaskId(paramMap);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * GET with a required queryParam, which Spring rejects when missing before the service is
     * called; the service result becomes the body of the OK wrapper.
     */
    @GetMapping("findProjectCardIdByParam")
    ResponseEntity<?> findProjectCardIdByParam(
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
            @RequestParam("queryParam") String queryParam) {
        return ResponseEntityWrapper.wrapperOk(taskWorkitemMessageService.findProjectCardIdByParam(user,queryParam));
    }

    /**
     * Same shape as the project-card lookup, but it delegates to findTaskCardIdByParam.
     */
    @GetMapping("/findTaskCardIdByParam")
    ResponseEntity<?> findTaskCardIdByParam(
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
            @RequestParam("queryParam") String queryParam){
        return ResponseEntityWrapper.wrapperOk(taskWorkitemMessageService.findTaskCardIdByParam(user,queryParam));
    };


    /**
     * Takes a JSON body carrying the query text and a list of personnel structure nodes, and
     * passes it with the user to the team task search.
     */
    @PostMapping("/findTeamTaskCardIdByParam")
    ResponseEntity<?> findTeamTaskCardIdByParam(
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
            @RequestBody TeamTaskSearchDTO teamTaskSearch){
        return ResponseEntityWrapper.wrapperOk(taskWorkitemMessageService.findTeamTaskCardIdByParam(user,teamTaskSearch));
    };

    /**
     * Team variant for project cards, with the same body shape as the team task search.
     */
    @PostMapping("/findTeamProjectCardIdByParam")
    ResponseEntity<?> findTeamProjectCardIdByParam(
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
            @RequestBody TeamProjectSearchDTO teamProjectSearch){
        return ResponseEntityWrapper.wrapperOk(taskWorkitemMessageService.findTeamProjectCardIdByParam(user,teamProjectSearch));
    };
}
