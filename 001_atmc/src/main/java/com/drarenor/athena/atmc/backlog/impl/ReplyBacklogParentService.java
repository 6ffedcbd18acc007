/*
 * Answers a request to re-send an invitation for a to-do item. replyTaskInvite reads the backlog
 * id, locale and email from a map and resolves an application code through getTmProjectCode and
 * the theme map service. It then checks the workitem appendix stored under the same id. When that
 * appendix records a missing email, registration or phone, it asks the user service to invite
 * again, translates the answer and saves the resulting code. Otherwise it reports the item as
 * already invited.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.BpmWorkitemAppendixMapper;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl.BpmWorkitemAppendixServiceImpl;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.ReplyInviteResultDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReplyBacklogParentService {
    private static final Logger log = LoggerFactory.getLogger(ReplyBacklogParentService.class);

    @Autowired
    protected UserService userService;

    @Autowired
    protected PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    protected BpmWorkitemAppendixMapper bpmWorkitemAppendixMapper;

    @Autowired
    protected BpmActivityService bpmActivityService;

    /**
     * 处理邀请相应
     *
     * @param data
     * @param user
     * @return
     */
    public ReplyTaskMessageDTO replyTaskInvite(Map data, AuthoredUser user) {
        // Missing keys fall back to backlog id 0 and locale zh-CN. A blank email is rejected
        // before any lookup.
        log.info("[replyTaskInvite] data:{},tenantId:{}", JsonUtils.objectToString(data), user.getTenantId());
        Long backlogId = MapUtils.getLong(data, "backlogId", 0L);
        String locale = MapUtils.getString(data, "locale", "zh-CN");
        String userEmail = MapUtils.getString(data, "userEmail", null);
        if (StringUtils.isBlank(userEmail)) {
            throw ErrorCodeEnum.EMAIL_EMPTY.getBusinessException();
        }

        // 根据项目编码查询对应的appCode
        String appCode = getAppCode(backlogId);
        // A blank code ends the request with CAN_NOT_FIND_APPCODE. This includes the null that
        // getTmProjectCode returns in this class.
        if (StringUtils.isBlank(appCode)) {
            throw ErrorCodeEnum.CAN_NOT_FIND_APPCODE.getBusinessException();
        }

        ReplyTaskMessageDTO result = null;
        // 状态为 noEmail noRegister noPhone 时重新向IAM发起邀请并保存结果，其他状态视为已邀请
        BpmWorkitemAppendix appendix = bpmWorkitemAppendixMapper.selectById(backlogId);

        // The appendix must exist for the id, because its error code is read without a null check.
        // That code decides between inviting again and returning the Invited message.
        if (Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.NoEmail.getValue()) ||
                Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.NoRegister.getValue()) ||
                Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.NoPhone.getValue())) {
            // A fresh object is used for the update, so only the id, the email and the new error
            // code are set on it.
            appendix = new BpmWorkitemAppendix();
            appendix.setId(backlogId);
            appendix.setEmail(userEmail);
            ReplyInviteResultDTO replyInviteResultDTO = userService.replyInvite(userEmail, user.getTenantId(), appCode, locale);
            result = translateMessageFromIam(replyInviteResultDTO);
            // The translated result code is stored as the appendix error code, so a later call
            // sees the new state.
            appendix.setErrorCode(result.getCode());
            bpmWorkitemAppendixMapper.updateById(appendix);
        } else {
            result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.Invited.getValue());
        }

        return result;
    }

    /**
     * Turns the project code into the code of the first application listed for it. If no
     * application is listed, the project code itself is returned, and a blank project code is
     * returned unchanged.
     */
    private String getAppCode(Long backlogId) {
        String appCode = this.getTmProjectCode(backlogId);
        if (StringUtils.isNotBlank(appCode)) {
            List<TmAppDTO> appList = themeMapService.getAppsByProjectIdForFlowEngine(appCode);
            if (CollectionUtils.isEmpty(appList)) {
                return appCode;
            }
            appCode = appList.get(0).getAppCode();
        }
        return appCode;
    }

    /**
     * A missing reply or missing data gives code 0 "ok", and a blank code gives NoTenant. Codes
     * 21021, 21022 and 21023 give Inviting, Invited and PermissionFull. Any other code keeps code
     * 0 with the message taken from the reply.
     */
    private ReplyTaskMessageDTO translateMessageFromIam(ReplyInviteResultDTO replyInviteResultDTO) {
        ReplyTaskMessageDTO result = ReplyTaskMessageDTO.builder().code(0).message("ok").build();
        if (replyInviteResultDTO == null || replyInviteResultDTO.getData() == null) {
            return result;
        }

        if (StringUtils.isBlank(replyInviteResultDTO.getData().getCode())) {
            result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.NoTenant.getValue());
            return result;
        } else {
            result.setMessage(replyInviteResultDTO.getData().getMessage());
            if (Objects.equals(replyInviteResultDTO.getData().getCode(), "21021")) {
                result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.Inviting.getValue());
            } else if (Objects.equals(replyInviteResultDTO.getData().getCode(), "21022")) {
                result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.Invited.getValue());
            } else if (Objects.equals(replyInviteResultDTO.getData().getCode(), "21023")) {
                result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.PermissionFull.getValue());
            }
            return result;
        }
    }

    /**
     * Supplies the project code for a backlog id; in this class it always returns null.
     */
    public String getTmProjectCode(Long backlogId) {
        return null;
    }
}
