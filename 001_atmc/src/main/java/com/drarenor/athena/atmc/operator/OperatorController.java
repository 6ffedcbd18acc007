/*
 * Exposes per-user operation tracking over HTTP. The add endpoint records the caller's latest
 * operation and the get endpoint reads it back. Both delegate to OperatorHandleService, passing
 * the user that the authentication layer placed in the request attribute.
 */
package com.drarenor.athena.atmc.operator;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.operator.model.OperatorRequestDTO;
import com.drarenor.athena.atmc.operator.service.OperatorHandleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/operator")
public class OperatorController {
    @Autowired
    private OperatorHandleService operatorHandleService;

    /**
     * Rolls back on any exception, checked ones included, so the service's lookup and its
     * following insert or update commit or fail together.
     */
    @Transactional(rollbackFor = Exception.class)
    @PostMapping("add")
    public ResponseEntity<?> add(@RequestBody OperatorRequestDTO data,
                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        operatorHandleService.add(data, user);
        return ResponseEntityWrapper.wrapperOk();
    }

    @GetMapping("get")
    ResponseEntity<?> get(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // When the caller has no stored trace the service returns null, and that null is passed to
        // the wrapper as the payload.
        return ResponseEntityWrapper.wrapperOk(operatorHandleService.get(user));
    }
}
