/*
 * Serves GET /api/atmc/v1/toolbar, which returns the toolbar's dynamic icon data, currently report
 * info, for a code and a numeric type. The caller comes from the optional request attribute
 * "digi-middleware-auth-user-data". All the work is delegated to ToolbarService, and the handler
 * only wraps the result.
 */
package com.drarenor.athena.atmc.toolbar;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;
import com.drarenor.athena.atmc.toolbar.service.ToolbarService;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/toolbar")
public class ToolbarController {

    @Resource
    private ToolbarService toolbarService;

    /**
     * 获取工具栏动态图标信息
     */
    @GetMapping("")
    public ResponseEntity<?> getTaskToolbarDynamicIconInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,
                                                 @RequestParam("code") String code,
                                                 @RequestParam("type") Integer type) {
        // Both code and type are required query parameters. The type is passed unchanged, and the
        // service decides what an unrecognised value yields.
        ToolbarDynamicIconInfoDTO dynamicIconInfoDTO = toolbarService.getToolbarDynamicIconInfo(authoredUser, code, type);
        // The service returns a non-null DTO for both known and unknown types, so the wrapped body
        // always carries a reportInfo object.
        return ResponseEntityWrapper.wrapperOk(dynamicIconInfoDTO);
    }

}
