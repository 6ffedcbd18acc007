/*
 * Exposes a POST endpoint that resends line messages for the backlogs selected by the JSON body.
 * It hands the body to the resend service and wraps the returned result map in a success response
 * via the shared response wrapper.
 */
package com.drarenor.athena.atmc.line.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
import com.drarenor.athena.atmc.line.service.SendLineService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 重发line消息
 **/
@RestController
@RequestMapping("/api/atmc/v1/line")
public class SendLineController {

    @Autowired
    private SendLineService sendLineService;

    /**
     * The optional user request attribute is not read here, and the service chooses tokens and
     * tenants from each backlog it looks up. The result map carries code "000" when nothing
     * matched and "001" once sending has run.
     */
    @PostMapping(value = "/reSendLineMessage", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> findTaskBacklogH(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                              @RequestBody PtmLineParamDTO lineParamDTO){
        return ResponseEntityWrapper.wrapperOk(sendLineService.reSendLineMessage(lineParamDTO));
    }
}
