/*
 * Exposes two GET endpoints under /api/atmc/v1/share. One issues a sharing code for a task type
 * and id. The other turns a sharing code back into task and tenant details. Both take the caller
 * from AppAuthContextHolder, delegate to ShareService, and wrap the result with
 * ResponseEntityWrapper.wrapperOk. @Validated on the class makes the parameter constraints run: a
 * value that is blank or breaks the pattern (1 to 50 letters, digits, hyphens or underscores) is
 * rejected before the service is called.
 */
package com.drarenor.athena.atmc.share;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.share.constant.SharingTaskConstant;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/share")
@Validated
public class ShareController {

    @Autowired
    private ShareService shareService;

    /**
     * taskType is checked against the sharing code pattern here, and the service narrows it
     * further to task or project, ignoring case.
     */
    @GetMapping("/code")
    public ResponseEntity<?> createSharingCode(@Valid @RequestParam(value = "taskType") @NotBlank @Pattern(regexp = SharingTaskConstant.SHARING_CODE_VALUE_REGEX) String taskType,
                                               @Valid @RequestParam(value = "taskId") @NotNull Long taskId) {
        // The caller's identity comes from the auth context rather than a parameter, so the stored
        // proxy token always belongs to the requesting user's tenant.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String sharingCode = shareService.createSharingCode(authoredUser, taskType, taskId);
        return ResponseEntityWrapper.wrapperOk(sharingCode);
    }

    /**
     * taskId and type are optional. The backlog check runs only when both are non-empty and type
     * is task; otherwise the code alone decides the result.
     */
    @GetMapping("/task")
    public ResponseEntity<?> resolveSharingCode(@Valid @RequestParam(value = "sharingCode") @NotBlank @Pattern(regexp = SharingTaskConstant.SHARING_CODE_VALUE_REGEX) String sharingCode,
                                                @RequestParam(value = "taskId", required = false) String taskId,
                                                @RequestParam(value = "type", required = false) String type) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        SharingTaskDTO sharingTask = shareService.resolveSharingCode(authoredUser, sharingCode, taskId, type);
        return ResponseEntityWrapper.wrapperOk(sharingTask);
    }
}
