/*
 * Exposes devops HTTP endpoints under /api/atmc/v1/devops that hand each request to DevopsService
 * and return its result. The summary and app-list calls take the authenticated user from a request
 * attribute marked not required, so the user passed to the service may be null. The error-info
 * call takes only the request body and answers with an empty success body once the service call
 * returns.
 */
package com.drarenor.athena.atmc.devops;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * devops
 */
@Controller
@RequestMapping("/api/atmc/v1/devops")
public class DevopsController {

    private static final Logger log = LoggerFactory.getLogger(DevopsController.class);

    @Autowired
    private DevopsService devopsService;

    /**
     * Devops摘要
     * @param user
     * @return
     */
    @GetMapping("/summary")
    ResponseEntity<?> querySummary(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Wraps the service result with ResponseEntityWrapper.wrapperOk.
        return ResponseEntityWrapper.wrapperOk(devopsService.querySummary(user));
    }


    /**
     * 服务列表
     * @param user
     * @param data
     * @return
     */
    @PostMapping("/applist")
    public ResponseEntity<?> queryApplist(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user ,
                                          @RequestBody DevopsAppListReuqestDTO data) {
        // Returns the service result directly in a 200 response, without the wrapper that the
        // other two endpoints use.
        return ResponseEntity.ok(devopsService.queryAppList(user, data));
    }

    /**
     * 执行记录Api错误发送mq到devops平台
     * @param data
     * @return
     */
    @PostMapping("/sendApiErrorInfoMq")
    public ResponseEntity<?> sendApiErrorInfoMq(@RequestBody ErrorInfoWorkItemApiDTO data){
        // Any exception thrown here propagates before wrapperOk runs, so no success body is
        // returned.
        devopsService.sendApiErrorInfoMq(data);
        return ResponseEntityWrapper.wrapperOk();
    }
}
