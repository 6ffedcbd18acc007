/*
 * Serves a tenant's message receive-way settings: saving and reading the tenant setting, reporting
 * whether a red sign should show, marking it as read, and resolving the receive way for a team or
 * a team member. Every handler requires the authenticated-user request attribute and passes it,
 * with any body or path value, to MessageReceiveWayService. It then wraps the service's return
 * value in an OK response through ResponseEntityWrapper. The controller keeps no state beyond the
 * injected service, so the handlers are independent and can be called in any order.
 */
package com.drarenor.athena.atmc.im;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayQryRetDTO;
import com.drarenor.athena.atmc.im.entity.MsgReceiveWayUpdateDTO;
import com.drarenor.athena.atmc.im.service.MessageReceiveWayService;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/im/message/receive/way")
public class MessageReceiveWayController {
    @Resource
    private MessageReceiveWayService msgReceiveWayService;

    /**
     * An empty path maps to the base URL, so POST there saves and GET there queries; the saved
     * setting is returned so the caller sees the stored result.
     */
    @PostMapping("")
    public ResponseEntity<?> save(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                  @RequestBody MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO) {
        MsgReceiveWayQryRetDTO tenantSetting = msgReceiveWayService.saveTenantSetting(authoredUser, msgReceiveWayUpdateDTO);
        return ResponseEntityWrapper.wrapperOk(tenantSetting);
    }

    @GetMapping("")
    public ResponseEntity<?> query(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        MsgReceiveWayQryRetDTO tenantSetting = msgReceiveWayService.queryTenantSetting(authoredUser);
        return ResponseEntityWrapper.wrapperOk(tenantSetting);
    }

    @GetMapping("/showRedSign")
    public ResponseEntity<?> showRedSign(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // The service's flag is returned as-is in the response body.
        Boolean showRedSign = msgReceiveWayService.needShowRedSign(authoredUser);
        return ResponseEntityWrapper.wrapperOk(showRedSign);
    }

    @PostMapping("/hasRead")
    public ResponseEntity<?> hasRead(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                     @RequestBody MsgReceiveWayUpdateDTO msgReceiveWayUpdateDTO) {
        // Reuses the update DTO as the request body and returns the Long id that the service
        // reports.
        Long id = msgReceiveWayService.hasRead(authoredUser, msgReceiveWayUpdateDTO);
        return ResponseEntityWrapper.wrapperOk(id);
    }

    /**
     * The {tid} segment is converted to a Long before the handler runs, so a non-numeric value
     * fails binding and never reaches the service.
     */
    @GetMapping("/team/{tid}")
    public ResponseEntity<?> getTeamMsgReceiveWay(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                  @NotBlank @PathVariable("tid") Long tid) {
        String msgReceiveWay = msgReceiveWayService.getTeamMsgReceiveWay(authoredUser, tid);
        return ResponseEntityWrapper.wrapperOk(msgReceiveWay);
    }

    /**
     * Member details go in a JSON body instead of the path, so this lookup is a POST even though
     * it only reads.
     */
    @PostMapping("/member/query")
    public ResponseEntity<?> getMemberReceiveWay(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                  @RequestBody TeamMemberInfoDTO memberInfoDTO) {
        String msgReceiveWay = msgReceiveWayService.getMemberReceiveWay(authoredUser, memberInfoDTO);
        return ResponseEntityWrapper.wrapperOk(msgReceiveWay);
    }

}
