/*
 * Exposes HTTP endpoints for API execution errors under one base path. The two backlog endpoints
 * accept a body and reply with the standard OK wrapper without acting on it. The email endpoint
 * passes a type and template data to the service, which picks the template and receivers. Each
 * backlog route answers on both a plain path and an /open/ path.
 */
package com.drarenor.athena.atmc.apiExecuteError;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.apiExecuteError.service.ApiExecuteErrorService;
import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteErrorInfo;
import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteKeyId;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * api执行异常的接口
 *
 */
@RestController
@RequestMapping("/api/atmc/v1/apiExecuteError")
public class ApiExecuteErrorController {

    @Resource
    private ApiExecuteErrorService apiExecuteErrorService;

    /**
     * 记录异常（目前不做处理，直接返回成功）
     */
    @PostMapping({"/backlog","/open/backlog"})
    public ResponseEntity<?> recordBacklog(@Validated @RequestBody ApiExecuteErrorInfo apiExecuteErrorInfo) {
        // The body is not read here, but @Validated makes Spring validate it before this line
        // runs, so an invalid body is rejected instead of reaching the OK reply.
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 关闭待办（目前不做处理，直接返回成功）
     */
    @PostMapping({"/closeBacklog","/open/closeBacklog"})
    public ResponseEntity<?> deleteBacklog(@RequestBody ApiExecuteKeyId apiExecuteKeyId) {
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     *
     * 发送邮件
     * @param type           有notifySolved和notifyMaintainer
     * @param emailData      邮件模板数据
     */
    @PostMapping("/sendEmail")
    public ResponseEntity<?> sendEmail(@RequestParam("type") String type,@RequestBody Map emailData) {
        // An unknown type makes the service throw, so the OK reply below is only sent after the
        // send call returns for a known type.
        apiExecuteErrorService.sendEmail(type,emailData);
        return ResponseEntityWrapper.wrapperOk();
    }

}
