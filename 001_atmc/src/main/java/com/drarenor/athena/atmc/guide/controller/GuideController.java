/*
 * Serves per-user guide settings under /api/atmc/v1/guide. One endpoint reads the guide info for
 * the authenticated user, and another updates that user's mantle flag. Both delegate to
 * GuideService and wrap the result in the standard OK response. Because the user attribute is
 * required here, a request without it fails during Spring's argument binding before either handler
 * runs.
 */
package com.drarenor.athena.atmc.guide.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.guide.data.GuideInfoData;
import com.drarenor.athena.atmc.guide.service.GuideService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/guide")
public class GuideController {

    private static final Logger log = LoggerFactory.getLogger(GuideController.class);

    @Autowired
    private GuideService guideService;

    @GetMapping(value = "/info", produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> queryGuideInfo(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user){
        GuideInfoData queryData = guideService.queryGuideInfo(user);
        return ResponseEntityWrapper.wrapperOk(queryData);
    }

    /**
     * Flag is a required query parameter, and the int from updateMantle is returned unchanged in
     * the response body.
     */
    @GetMapping(value = "/setMantle", produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> setMantle(@RequestParam(value = "flag") Integer flag,
                                       @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user){
        int result = guideService.updateMantle(flag, user);
        return ResponseEntityWrapper.wrapperOk(result);
    }

}
