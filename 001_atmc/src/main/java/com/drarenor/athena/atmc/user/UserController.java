/*
 * Exposes two user endpoints under /api/atmc/v1/user. One reports, via EocService, whether the
 * caller identified by the auth attribute is a department director. The other returns users
 * eligible by app code and EOC parameters, via UserInfoService. Both wrap their result with
 * ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.user;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.user.model.dto.UserInfoDTO;
import com.drarenor.athena.atmc.user.model.req.GetEligibleUserReq;
import com.drarenor.athena.atmc.user.service.UserInfoService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/user")
public class UserController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);


    @Autowired
    private EocService eocService;

    @Autowired
    private UserInfoService userInfoService;

    /**
     * 判断用户是否为事业部门负责人
     * @return Boolean true为事业部门负责人
     */
    @GetMapping("/isDepartDirector")
    ResponseEntity<?> getProjectListInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The user id comes from the middleware-provided request attribute, not from a request
        // parameter, so the answer concerns the caller.
        Boolean value = eocService.isDeptDirector(user.getUserId());
        return ResponseEntityWrapper.wrapperOk(value);
    }

    /**
     * 根据应用标识和eoc参数，返回有资格的用户信息
     * @param req 应用标识和eoc参数
     * @return 用户信息
     */
    @PostMapping({"/eligible", "/open/eligible"})
    ResponseEntity<?> getEligibleUser(@RequestBody GetEligibleUserReq req) {
        // Both the "/eligible" and "/open/eligible" paths reach this handler, so they return the
        // same result for the same body.
        List<UserInfoDTO> userInfoDTOList = userInfoService.getEligibleUser(req);
        return ResponseEntityWrapper.wrapperOk(userInfoDTOList);
    }
}
