/*
 * Exposes per-user setting and notification endpoints under /api/amtc/v1/userSetting, each reading
 * the caller from the middleware auth request attribute. The personalized query, update and email
 * endpoints delegate to the IAM UserService. The notice endpoints hand a message to
 * SendMessageService or WorkItemMessageServiceImpl and return a success response with no data.
 */
package com.drarenor.athena.atmc.userSetting;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.domain.usersetting.PersonalizedDto;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.drarenor.athena.atmc.message.service.WorkItemMessageServiceImpl;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/amtc/v1/userSetting")
public class UserSettingController {
    private static final Logger log = LoggerFactory.getLogger(UserSettingController.class);

    private static final Logger logger = LoggerFactory.getLogger(UserSettingController.class);
    /**
     * Set once through the constructor; the other collaborators are injected into fields.
     */
    private final UserService userService;


    @Autowired
    private AimService aimService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private WorkItemMessageServiceImpl workItemMessageService;

    @Autowired
    public UserSettingController(UserService userService) {
        this.userService = userService;
    }

    @GetMapping(value="/personalized/query", produces="application/json;charset=UTF-8")
    public ResponseEntity<?> query(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user
            , @RequestParam(value = "key") String key
            , @RequestParam(value = "catalogId") String catalogId
            , @RequestParam(value = "userId", required = false) String userId) {
        // When no userId is passed, the caller's own setting is read. The tenant always comes from
        // the caller, even when another user's id is given.
        if(StringUtils.isEmpty(userId)) {
            userId = user.getUserId();
        }
        // Key and catalog id are both required request parameters and, together with tenant and
        // user, select the entry to read.
        PersonalizedDto personData = userService.queryPersonalizedInfo(user.getTenantSid(), userId, key, catalogId);
        return ResponseEntityWrapper.wrapperOk(personData);
    }

    @PostMapping(value="/personalized/update", produces="application/json;charset=UTF-8")
    public ResponseEntity<?> update(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user
            , @RequestBody PersionUpdateReq req) {
        // The service takes a list of entries, so the single request is wrapped in a one-element
        // list; the int it returns is sent back to the client as is.
        List<Object> list = new ArrayList<>();
        list.add(req);
        int result = userService.updatePersonalizedInfo(user.getUserId(), list);

        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping(value="/personalized/email", produces="application/json;charset=UTF-8")
    public ResponseEntity<?> queryEmail(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user
            , @RequestParam(value = "userId", required = false) String userId) {
        // Same defaulting as the query endpoint: without a userId, the caller's email is looked
        // up.
        if(StringUtils.isEmpty(userId)) {
            userId = user.getUserId();
        }
        String result = userService.queryUserEmail(userId);
        return ResponseEntityWrapper.wrapperOk(result);
    }


    @PostMapping(value="/personalized/notice", produces="application/json;charset=UTF-8")
    public ResponseEntity<?> notice(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user
            , @RequestBody MessageDO messageDO) {
        // Passes the whole caller object along with the message, so the saved message is tied to
        // the caller.
        sendMessageService.saveNewMessage(user, messageDO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping(value="/personalized/notice/mail", produces="application/json;charset=UTF-8")
    public ResponseEntity<?> noticeMail(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user
            , @RequestBody AppMessageDTO messageDO) {
        // Here the caller's token, tenant id and user id are passed as separate values instead of
        // the user object.
        sendMessageService.sendMessageRemindToClient(user.getToken(),user.getTenantId(),user.getUserId(), messageDO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping(value = "/personalized/notice/item", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> noticeItem(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser user, @RequestBody WorkItemMessageDTO message) {
        // The message comes first and the user second in this call, the reverse of the
        // saveNewMessage call above.
        workItemMessageService.sendWorkItemMessage(message, user);
        return ResponseEntityWrapper.wrapperOk();
    }

}
