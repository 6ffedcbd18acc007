/*
 * Exposes two POST endpoints that check a user's permission on a project through
 * AppPermissionService. One takes a single VerifyAppPermissionReq and returns one
 * VerifyAppPermissionResp. The other takes an ExtVerifyAppPermissionReq for external callers and
 * returns a list of results. Both return the service result unchanged inside a success response.
 */
package com.drarenor.athena.atmc.permission;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/permission")
@Slf4j
public class AppPermissionController {

    @Autowired
    private AppPermissionService appPermissionService;

    /**
     * 验证权限
     * @param verifyAppPermissionReq 用户信息和项目信息
     */
    @PostMapping("/verifyAppPermission")
    public ResponseEntity<?> verifyAppPermission(@RequestBody VerifyAppPermissionReq verifyAppPermissionReq) {
        // The result is wrapped as is, so a denied outcome is reported in the body rather than as
        // an HTTP error status.
        VerifyAppPermissionResp resp=appPermissionService.verifyAppPermission(verifyAppPermissionReq);
        return ResponseEntityWrapper.wrapperOk(resp);
    }
    /**
     * 验证权限-外部调用
     * @param verifyAppPermissionReq 用户信息和项目信息
     */
    @PostMapping("/external/verifyAppPermission")
    public ResponseEntity<?> verifyAppPermission(@RequestBody ExtVerifyAppPermissionReq verifyAppPermissionReq) {

        List<VerifyAppPermissionResp> resp=appPermissionService.extVerifyAppPermission(verifyAppPermissionReq);
        return ResponseEntityWrapper.wrapperOk(resp);
    }
}
