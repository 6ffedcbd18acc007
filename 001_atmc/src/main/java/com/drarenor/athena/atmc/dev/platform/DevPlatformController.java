/*
 * Serves a GET endpoint that returns the experience guide steps for one guide. It takes the
 * optional authenticated user from a request attribute, the required guide id, and optional page,
 * task and project codes from the query. It passes them all to DevPlatformService and wraps the
 * returned list in an OK response.
 */
package com.drarenor.athena.atmc.dev.platform;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.dev.platform.model.ExperienceGuideDTO;

import java.util.List;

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
@RequestMapping("/api/atmc/v1/dev/platform")
public class DevPlatformController {

    private static final Logger log = LoggerFactory.getLogger(DevPlatformController.class);

    @Autowired
    DevPlatformService devPlatformService;

    @Autowired
    MessageUtils messageUtils;
    //获取体验引导流程脚本
    @GetMapping("/experience/guide")
    public ResponseEntity<?> getExeperienceGuide(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser
            ,@RequestParam(value = "guideId",required = true) String guideId
            ,@RequestParam(value = "pageCode",required = false) String pageCode
            ,@RequestParam(value = "taskCode",required = false) String taskCode
            ,@RequestParam(value = "projectCode",required = false) String projectCode
    ){
        // Absent codes arrive as null and are passed on as is; the service skips a filter for a
        // null or empty code, and throws a business exception when the guide is missing or has no
        // steps.
        List<ExperienceGuideDTO> experienceGuideDTOs = devPlatformService.getExeperienceGuide(authoredUser,guideId,pageCode,taskCode,projectCode);
        // An empty list can still be returned here when steps exist but none match the given
        // codes.
        return ResponseEntityWrapper.wrapperOk(experienceGuideDTOs);
    }


}
